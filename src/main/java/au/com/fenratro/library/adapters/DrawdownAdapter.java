/*
 * Lists a product's drawdowns as a horizontal row of buttons in a RecyclerView. Each button shows
 * the tint's title-cased name on its solid colour, then switches to a rendered image of the timber
 * painted with that drawdown. buildData must supply the product before the list is shown, since
 * getItemCount reads the drawdown list it sets. Rendering fetches the timber image at button size
 * and creates one AsyncTask per coat, up to the product's minimum coat count. The tasks share one
 * pixel buffer. Each task records itself in holder.asyncTask and checks that field, so superseded
 * or cancelled work is dropped. Clicks go to the listener with the button and its position.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.fenratro.library.OnButtonSelectedListener;
import au.com.fenratro.library.VisualiserProcessor;
import au.com.fenratro.library.models.Coat;
import au.com.fenratro.library.models.DownloadedImage;
import au.com.fenratro.library.models.DownloadedImage.ResultHandler;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.Visualiser;
import au.com.fenratro.library.models.VisualiserTimber;
import au.com.fenratro.library.models.VisualiserTimberCoat;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.StringUtils;

public class DrawdownAdapter extends RecyclerView.Adapter<DrawdownAdapter.ViewHolder>
{
  /**
   * The product's own drawdown list, not a copy.
   */
  private ArrayList<Drawdown> _data;
  private Button _selectedButton;
  private Context _context;
  private Paint _paint;
  private Rect _selectedButtonRect;
  private Product _product;
  /**
   * Buttons are 100x44dp, and the timber image is requested at the same size so the rendered image
   * fits the button exactly.
   */
  private Size buttonSize = new Size(Device.toPixels(100), Device.toPixels(44));
  private Size bitmapSize = new Size(buttonSize.width, buttonSize.height);
  /**
   * Receives every button click together with that holder's position.
   */
  public OnButtonSelectedListener _listener;
  private TypefaceCache _typeFaceCache;

  public DrawdownAdapter(Context context, OnButtonSelectedListener listener)
  {
    _context = context;
    _listener = listener;

    _paint = new Paint();
    _paint.setStyle(Paint.Style.STROKE);
    _paint.setColor(Color.BLACK);
    _paint.setStrokeWidth(1);

    _typeFaceCache = TypefaceCache.getInstance();
  }
  
  public void buildData(Product product)
  {
    // Kept so rendering can read minCoats.
    _product = product;
    _data = product.drawdowns;
    notifyDataSetChanged();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder
  {
    public Button button;
    /**
     * The most recently created coat task for this holder. A task that is no longer this value has
     * been superseded and does not update the button.
     */
    public AsyncTask asyncTask;

    public ViewHolder(View v, final OnButtonSelectedListener listener)
    {
      super(v);

      button = (Button) v;
      button.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Reports the position the holder has when clicked, not when it was bound.
          listener.buttonSelected((Button) v, getPosition());
        }
      });
    }
  }

  @Override
  public DrawdownAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // create a new view
    int dp_5 =  Device.toPixels(5);
    Button v = new Button(_context);
    v.setAllCaps(false);
    v.setTextSize(12);
    v.setTextColor(Color.WHITE);
    // A 12px shadow with zero offset puts a dark halo around the white text.
    DrawableUtils.setShadowLayerSafely(v, 12, 0, 0, Color.parseColor("#99000000"));
    v.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
    v.setPadding(dp_5, dp_5, 0, 0);
    v.setGravity(Gravity.LEFT);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize.width, buttonSize.height);
    params.leftMargin = dp_5;
    params.rightMargin = dp_5;
    v.setLayoutParams(params);

    ViewHolder vh = new ViewHolder(v, _listener);

    return vh;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position)
  {
    final Drawdown drawdown = _data.get(position);
    
    holder.button.setText(StringUtils.toTitleCase(drawdown.tintName));
    // The solid tint shows until the rendered image replaces it.
    holder.button.setBackgroundColor(Color.rgb(drawdown.sRGB().r, drawdown.sRGB().g, drawdown.sRGB().b));

    // The tag holds the bound position.
    holder.button.setTag(position);

    setVisualisedImageForHolder(holder, drawdown);
  }

  @Override
  public int getItemCount()
  {
    return _data.size();
  }

  private void setVisualisedImageForHolder(final ViewHolder holder, final Drawdown drawdown)
  {
    if (holder.asyncTask != null && holder.asyncTask.isCancelled() && holder.asyncTask.getStatus() != Status.FINISHED)
    {
      return;
    }

    // Read once per bind; its colour fills the wood layer for every coat.
    final VisualiserTimber timber = Visualiser.getInstance().timber();

    // Tasks hold the holder only weakly, so it can be collected while they run; each step checks
    // for null.
    final WeakReference weakHolder = new WeakReference(holder);

    Visualiser.getInstance().timberImage(bitmapSize, new ResultHandler()
    {
      @Override
      public void onResult(final DownloadedImage image)
      {
        // Three flat single-colour layers at the image's size: the drawdown tint, the timber
        // colour and white. The processor reuses them for every coat.
        final Bitmap tintMultiplyImage = Bitmap.createBitmap(image.image.getWidth(), image.image.getHeight(), Config.ARGB_8888);
        tintMultiplyImage.eraseColor(Color.rgb(drawdown.sRGB().r, drawdown.sRGB().g, drawdown.sRGB().b));

        final Bitmap woodLuminosityImage = Bitmap.createBitmap(image.image.getWidth(), image.image.getHeight(), Config.ARGB_8888);
        woodLuminosityImage.eraseColor(Color.rgb(timber.sRGB().r, timber.sRGB().g, timber.sRGB().b));

        final Bitmap whiteOpacityImage = Bitmap.createBitmap(image.image.getWidth(), image.image.getHeight(), Config.ARGB_8888);
        whiteOpacityImage.eraseColor(Color.WHITE);

        // A mutable copy that every coat task reads and writes back into. Tasks started with
        // execute run one at a time on AsyncTask's default executor, so coat n starts from the
        // pixels coat n-1 stored.
        final Bitmap lastCoatedImage = image.image.copy(image.image.getConfig(), true);

        // Coat lists are indexed in step, so both the drawdown and the timber need at least
        // minCoats coats.
        for (int coatNum = 0; coatNum < _product.minCoats; coatNum++)
        {
          final Coat drawdownCoat = drawdown.coats.get(coatNum);
          final VisualiserTimberCoat timberCoat = Visualiser.getInstance().timber.coats.get(coatNum);

          // Each pass overwrites the field, so after the loop it holds only the last coat's task.
          // E.g. with minCoats 3, only the task for coat index 2 can set the background in
          // onPostExecute.
          holder.asyncTask = new AsyncTask<Object, Void, Object[]>()
          {
            @Override
            protected Object[] doInBackground(Object... params)
            {
              WeakReference safeHolder = (WeakReference)params[2];
              // Stops early if another task has replaced this one and that task is cancelled.
              if (safeHolder.get() != null && this != ((ViewHolder)safeHolder.get()).asyncTask && ((ViewHolder)safeHolder.get()).asyncTask.isCancelled())
              {
                return null;
              }

              Bitmap resultImage = (Bitmap) params[0];
              int coatNum = (Integer) params[1];

              resultImage = VisualiserProcessor.process(drawdownCoat, timberCoat, resultImage, tintMultiplyImage, woodLuminosityImage, whiteOpacityImage);

              // If we've been cancelled then stop
              if (safeHolder.get() != null && ((ViewHolder)safeHolder.get()).asyncTask.isCancelled())
              {
                return null;
              }

              // Copy the processed pixels into the shared coat buffer
              int[] rgbPixels = new int[resultImage.getWidth() * resultImage.getHeight()];
              resultImage.getPixels(rgbPixels, 0, resultImage.getWidth(), 0, 0, resultImage.getWidth(), resultImage.getHeight());

              // If we've been cancelled then stop
              if (safeHolder.get() != null && ((ViewHolder)safeHolder.get()).asyncTask.isCancelled())
              {
                return null;
              }

              lastCoatedImage.setPixels(rgbPixels, 0, resultImage.getWidth(), 0, 0, resultImage.getWidth(), resultImage.getHeight());

              // If we've been cancelled then stop
              if (safeHolder.get() != null && ((ViewHolder)safeHolder.get()).asyncTask.isCancelled())
              {
                return null;
              }

              // The displayed bitmap is a separate copy of resultImage.
              Bitmap result = resultImage.copy(resultImage.getConfig(), true);

              // A brightness correction of 0 means none; otherwise it changes only the displayed
              // copy, after the shared buffer was written.
              if (drawdown.brightnessCorrection != 0)
              {
                result = VisualiserProcessor.imageByAdjustingBrightness(drawdown.brightnessCorrection, result);
              }

              // If we've been cancelled then stop
              if (safeHolder.get() != null && ((ViewHolder)safeHolder.get()).asyncTask.isCancelled())
              {
                return null;
              }

              // Image, coat index and holder reference, in that order, as read in onPostExecute.
              return new Object[]{result, coatNum, safeHolder};
            }

            @Override
            protected void onPostExecute(Object... result)
            {
              super.onPostExecute(result);

              // A null result means doInBackground stopped at one of its checks.
              if (result == null)
              {
                return;
              }

              WeakReference safeHolder = (WeakReference)result[2];
              // Only the holder's current, uncancelled task may set the background; earlier coat
              // tasks end here.
              if (safeHolder.get() == null || this != ((ViewHolder)safeHolder.get()).asyncTask || ((ViewHolder)safeHolder.get()).asyncTask.isCancelled())
              {
                return;
              }

              Bitmap resultImage = (Bitmap)result[0];

              ((ViewHolder)safeHolder.get()).button.setBackgroundDrawable(new BitmapDrawable(resultImage));
            }
          };

          // A freshly created task is PENDING, so this starts it unless the holder has been
          // collected.
          if (weakHolder.get() != null && ((ViewHolder)weakHolder.get()).asyncTask.getStatus() == Status.PENDING)
          {
            ((ViewHolder)weakHolder.get()).asyncTask.execute(lastCoatedImage, coatNum, weakHolder);
          }
        }
      }
    });
  }
}
