/*
 * Process-wide singleton holding the visualiser's current product, drawdown, timber and custom
 * bitmap, plus a cache of timber images keyed by timber id. setProduct and timber() keep the
 * chosen timber consistent with the product's interior/exterior class. When a reset is needed,
 * they pick the first matching timber from AppData. preloadTimberImages fills the cache as each
 * download handler fires, and timberImage serves from the cache or falls back to a fresh download.
 */
package au.com.fenratro.library.models;

import android.graphics.Bitmap;

import au.com.fenratro.library.App;
import au.com.fenratro.library.fragments.VisualiserFragment;
import au.com.fenratro.library.http.HTTPClient;

import java.util.ArrayList;
import java.util.HashMap;

import net.velbeza.android.utilities.Size;

public class Visualiser
{
    private static final Visualiser INSTANCE = new Visualiser();

    public Product product;
    public Drawdown drawdown;
    public VisualiserTimber timber;
    public Bitmap customImage;
    /**
     * Keyed by VisualiserTimber.id and written only by preloadTimberImages, so on-demand downloads
     * in timberImage are not cached.
     */
    private HashMap<Integer, DownloadedImage> _timberImages = new HashMap<Integer, DownloadedImage>();

    private Visualiser() { }

    public static Visualiser getInstance()
    {
        return INSTANCE;
    }

    public void preloadTimberImages()
    {
        // Download images for all timbers to cache them all
        ArrayList<VisualiserTimber> timbers = AppData.getInstance().visualiserTimbers;
        // Starts one request per timber; entries appear in the cache as each handler is called, in
        // whatever order the downloads finish.
        for (int i = 0; i < timbers.size(); i++)
        {
            final VisualiserTimber t = timbers.get(i);
            downloadImage(t.imageID, new DownloadedImage.ResultHandler()
            {
                @Override
                public void onResult(DownloadedImage image)
                {
                    // Integer division floors twice, so 3,000,000 bytes becomes 2929 KB and then 2
                    // MB, and anything under 1 MB logs 0.
                    App.log("About to store image. size: " + (image.image.getByteCount() / 1024) / 1024 + "MB");
                    _timberImages.put(t.id, image);
                }
            });
        }
    }

    public void setProduct(Product newProduct)
    {
        // Set the initial drawdown if the new product is different to the existing
        if (this.product == null || newProduct.id != this.product.id)
        {
            // Without drawdowns, the previous drawdown is kept.
            if (newProduct.drawdowns != null && !newProduct.drawdowns.isEmpty())
                this.drawdown = newProduct.drawdowns.get(0);

            // The product must be assigned before the check below, which calls getInternalExternal
            // on it.
            this.product = newProduct;

            // Reset timber if the new product requires a different type of timber
            if (timber == null || timber.intExt != product.getInternalExternal())
            {
                // Here a timber that isn't ALL counts as a mismatch for an ALL product, so it is
                // replaced with the first timber for ALL; timber() below skips that case.
                ArrayList<VisualiserTimber> timbers = AppData.getInstance().visualiserTimbersForIntExtType(product.getInternalExternal());
                timber = timbers.get(0);
            }
        }
    }

    /**
     * Lazily picks a default: the first timber for the product's class, or the first exterior
     * timber when no product is set.
     */
    public VisualiserTimber timber()
    {
        // Set to default if it isn't selected already
        if (this.timber == null)
        {
            if (product != null)
            {
                ArrayList<VisualiserTimber> timbers = AppData.getInstance().visualiserTimbersForIntExtType(product.getInternalExternal());
                timber = timbers.get(0);
            }
            else
            {
                ArrayList<VisualiserTimber> timbers = AppData.getInstance().visualiserTimbersForIntExtType(AppData.IntExtType.EXTERIOR);
                timber = timbers.get(0);
            }

        }
        else
        {
            // Ensure that the timber is the right type
            if (product != null && product.getInternalExternal() != AppData.IntExtType.ALL &&
                    timber.intExt != product.getInternalExternal())
            {
                ArrayList<VisualiserTimber> timbers = AppData.getInstance().visualiserTimbersForIntExtType(product.getInternalExternal());
                timber = timbers.get(0);
            }
        }
        return timber;
    }

    private void downloadImage(String imageId, DownloadedImage.ResultHandler resultHandler)
    {
        downloadImage(imageId, VisualiserFragment.visualiserImageSize(), resultHandler);
    }

    private void downloadImage(String imageId, Size size, final DownloadedImage.ResultHandler resultHandler)
    {
        HTTPClient.getInstance().getImageWithId(imageId, size, HTTPClient.ContentMode.ASPECT_FILL, new DownloadedImage.ResultHandler() {
            @Override
            public void onResult(DownloadedImage downloadedImage) {
                resultHandler.onResult(downloadedImage);
            }
        }, false);
    }

    public void timberImage(DownloadedImage.ResultHandler resultHandler)
    {
        timberImage(VisualiserFragment.visualiserImageSize(), resultHandler);
    }

    /**
     * Reads the timber field directly, so it relies on timber having been set by setProduct or
     * timber(). A cached image was downloaded at visualiserImageSize and is returned whatever size
     * is passed.
     */
    public void timberImage(Size size, final DownloadedImage.ResultHandler resultHandler)
    {
        DownloadedImage image = this._timberImages.get(this.timber.id);
        if (image != null)
        {
            resultHandler.onResult(image);
        }
        else
        {
            downloadImage(this.timber.imageID, size, new DownloadedImage.ResultHandler() {
                @Override
                public void onResult(DownloadedImage downloadedImage) {
                    resultHandler.onResult(downloadedImage);
                }
            });
        }
    }
}
