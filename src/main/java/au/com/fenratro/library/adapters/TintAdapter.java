/*
 * Supplies grid cells for a list of drawdowns. Each cell is an image above a centred title, on a
 * bordered background. getView first fills the image with the drawdown's flat sRGB colour. When
 * canLoadVisualisation is set and the drawdown has a name, it asks Visualiser for a timber image
 * and queues one AsyncTask per coat up to the product's minCoats. Each task passes the shared
 * lastCoatedImage through VisualiserProcessor.process and posts a brightness-adjusted copy into
 * the cell. buildData supplies the product whose minCoats bounds that loop. The ViewHolder keeps
 * the cell's latest task, so stale results are dropped and a reused cell can cancel its render.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.fenratro.R;
import au.com.fenratro.library.App;
import au.com.fenratro.library.VisualiserProcessor;
import au.com.fenratro.library.models.Coat;
import au.com.fenratro.library.models.DownloadedImage;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.Visualiser;
import au.com.fenratro.library.models.VisualiserTimber;
import au.com.fenratro.library.models.VisualiserTimberCoat;
import au.com.fenratro.library.utils.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;

import utils.Config;

public class TintAdapter extends BaseAdapter
{
    /**
     * Final and changed only through clear and addAll, so the adapter keeps one list instance.
     */
    private final List<Drawdown> _data;
    private Context _context;
	private Product _product;
    private TypefaceCache _typeFaceCache;
    /**
     * Edge length of each cell's image, 150 units converted to pixels by Device.toPixels.
     */
    private final int imageViewSize = Device.toPixels(150);
    /**
     * Timber images are requested at half the view's edge, rounded down. For example, a 300 px
     * view asks for a 150 x 150 bitmap, which is a quarter of the pixels to process.
     */
    private final int bitmapSize = imageViewSize/2;
    /**
     * Read on every bind: when false, cells show only the flat colour and the holder's task is
     * cancelled.
     */
    public boolean canLoadVisualisation = true;

	public TintAdapter(Context context)
	{
        _data = new ArrayList<Drawdown>();
		_context = context;
        _typeFaceCache = TypefaceCache.getInstance();
	}
	
	@Override
	public int getCount()
	{
		return _data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _data.get(position);
	}
	
	/**
	 * The position doubles as the id.
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Drawdown drawdown = (Drawdown) getItem(position);
		ViewHolder vh = null;
		
		
		// A recycled view without a ViewHolder tag is treated like no view, and a new cell is
		// built.
		if(convertView != null) vh = (ViewHolder)convertView.getTag();
		if(vh == null) {
			convertView = new FrameLayout(_context);
			LinearLayout layout = new LinearLayout(_context);
			layout.setOrientation(LinearLayout.VERTICAL);
			convertView.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
			vh = new ViewHolder();
			
			vh.icon = new ImageView(_context);

            // These weighted params only apply until the end of this bind, where a fixed
            // imageViewSize square replaces them.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,    // using weight instead
                    1.0f);
            imageParams.setMargins(0, 0, 0, Device.toPixels(8));
            vh.icon.setLayoutParams(imageParams);

			vh.title = new TextView(_context);
			vh.title.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			vh.title.setLayoutParams(titleParams);
			vh.title.setTextColor(Config.BRAND_TEXT_COLOR);
			vh.title.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
			vh.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			layout.addView(vh.icon);
			layout.addView(vh.title);
			((FrameLayout)convertView).addView(layout);
			
			// MATCH_PARENT on both axes so the cell fills its grid slot.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(vh);
		}
        ((FrameLayout) convertView).setBackgroundDrawable(new Border(convertView, position));

        vh.icon.setTag(position);
        // The flat colour stays visible until a render lands, or permanently when rendering is
        // off.
        vh.icon.setImageDrawable(new ColorDrawable(Color.rgb(drawdown.sRGB().r, drawdown.sRGB().g, drawdown.sRGB().b)));
        // Recreated on every bind so the image is always imageViewSize pixels square.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                imageViewSize,
                imageViewSize);
        imageParams.setMargins(0, 0, 0, Device.toPixels(8));
        vh.icon.setLayoutParams(imageParams);

		// A null tintName marks the skip option: a blank title and the skip icon, with no
		// rendering. When the cell gets no render (this option, or visualisation off), a render
		// still pending from its last drawdown is cancelled so it doesn't paint over this one.
		if (drawdown.tintName == null || !canLoadVisualisation) vh.cancelAsyncTask();
		if (drawdown.tintName == null) {
            vh.title.setText("");
            vh.icon.setImageDrawable(App.CONTEXT.getResources().getDrawable(R.drawable.colour_option_skip));
        }
        else {
            vh.title.setText(drawdown.tintName);
            if (canLoadVisualisation) {
                setVisualisedImageForImageView(vh, drawdown);
            }
        }
		
		return convertView;
	}

    /**
     * Requests a bitmapSize timber image, then builds and queues one render task per coat. Each
     * task writes the result into the holder's icon through a weak reference.
     */
    private void setVisualisedImageForImageView(final ViewHolder holder, final Drawdown drawdown) {
        // Goes ahead when there is no task, the last task isn't cancelled, or it has finished. It
        // does nothing only when the last task was cancelled and is still pending or running.
        if (holder.asyncTask==null || !holder.asyncTask.isCancelled() || holder.asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The timber is read once, here, and its colour is used for every coat of this
            // request.
            final VisualiserTimber timber = Visualiser.getInstance().timber();
            // Tasks reach the holder only through this weak reference, so they do not keep it from
            // being collected.
            final WeakReference<ViewHolder> weakHolder = new WeakReference<>(holder);

            Visualiser.getInstance().timberImage(new Size(bitmapSize, bitmapSize), new DownloadedImage.ResultHandler() {
                @Override
                public void onResult(final DownloadedImage image) {
                    // Solid tint, timber and white layers at the image's size, passed to
                    // VisualiserProcessor.process for every coat.
                    final int width = image.image.getWidth();
                    final int height = image.image.getHeight();
                    final Bitmap tintMultiplyImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    tintMultiplyImage.eraseColor(Color.rgb(drawdown.sRGB().r, drawdown.sRGB().g, drawdown.sRGB().b));
                    final Bitmap woodLuminosityImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    woodLuminosityImage.eraseColor(Color.rgb(timber.sRGB().r, timber.sRGB().g, timber.sRGB().b));
                    final Bitmap whiteOpacityImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    whiteOpacityImage.eraseColor(Color.WHITE);
                    // Either the custom image, scaled to the timber image's size without
                    // filtering, or a mutable copy of the timber image. Each coat task writes its
                    // processed pixels back into it, so a coat that runs after another starts from
                    // that coat's result.
                    final Bitmap lastCoatedImage = (Visualiser.getInstance().customImage != null ?
                        Bitmap.createScaledBitmap(Visualiser.getInstance().customImage, image.image.getWidth(), image.image.getHeight(), false) :
                        image.image.copy(image.image.getConfig(), true));

                    // Index i selects both drawdown.coats and the timber's coats, so both lists
                    // need at least minCoats entries. For example, minCoats 2 queues tasks for
                    // coats 0 and 1.
                    for (int i=0; i<_product.minCoats; i++) {
                        final int currentCoatIndex = i;
                        final Coat coat = drawdown.coats.get(currentCoatIndex);
                        final VisualiserTimberCoat visualiserTimberCoat = Visualiser.getInstance().timber.coats.get(currentCoatIndex);
                        AsyncTask asyncTask = null;

                        // Each new task replaces holder.asyncTask. A task's result is shown only
                        // while it is still the holder's current task.
                        holder.asyncTask = asyncTask = new AsyncTask<Object,Void,Object[]>() {
                            @Override
                            protected Object[] doInBackground(Object... params) {
                                // The params layout matches the execute call: [0] source bitmap,
                                // [1] coat index, [2] weak holder.
                                WeakReference<ViewHolder> weakReferenceinBackground = (WeakReference<ViewHolder>) params[2];
                                // Exits early only when the holder still exists, has moved on to a
                                // different task, and that task is cancelled. A null result makes
                                // onPostExecute do nothing.
                                if (weakReferenceinBackground.get()!=null && this!=weakReferenceinBackground.get().asyncTask && weakReferenceinBackground.get().asyncTask.isCancelled()) return null;

                                final int coatIndex = (Integer) params[1];
                                final Bitmap originalImageBitmap = (Bitmap) params[0];
                                // process receives its own ARGB_8888 copy of the source pixels
                                // rather than the shared bitmap.
                                Bitmap sceneImage = Bitmap.createBitmap(originalImageBitmap.getWidth(), originalImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                if (weakReferenceinBackground.get()!=null && weakReferenceinBackground.get().asyncTask.isCancelled()) return null;

                                final int[] sceneImagePixels = new int[originalImageBitmap.getWidth() * originalImageBitmap.getHeight()];
                                originalImageBitmap.getPixels(sceneImagePixels, 0, originalImageBitmap.getWidth(), 0, 0, originalImageBitmap.getWidth(), originalImageBitmap.getHeight());
                                sceneImage.setPixels(sceneImagePixels, 0, originalImageBitmap.getWidth(), 0, 0, originalImageBitmap.getWidth(), originalImageBitmap.getHeight());

                                Bitmap imageToTint = VisualiserProcessor.process(coat, visualiserTimberCoat, sceneImage, tintMultiplyImage, woodLuminosityImage, whiteOpacityImage);
                                final int[] tintmageToTintPixels = new int[imageToTint.getWidth() * imageToTint.getHeight()];
                                imageToTint.getPixels(tintmageToTintPixels, 0, imageToTint.getWidth(), 0, 0, imageToTint.getWidth(), imageToTint.getHeight());
                                // From here on, the checks stop when the holder's current task is
                                // cancelled, even if that task is not this one.
                                if (weakReferenceinBackground.get()!=null && weakReferenceinBackground.get().asyncTask.isCancelled()) return null;

                                // The processed image must fit within lastCoatedImage's bounds,
                                // because setPixels covers imageToTint's full width and height.
                                lastCoatedImage.setPixels(tintmageToTintPixels, 0, imageToTint.getWidth(), 0, 0, imageToTint.getWidth(), imageToTint.getHeight());
                                if (weakReferenceinBackground.get()!=null && weakReferenceinBackground.get().asyncTask.isCancelled()) return null;

                                // Adjusting a copy keeps the correction out of lastCoatedImage, so
                                // the next coat starts from uncorrected pixels.
                                Bitmap brightnessAdjustedImage = imageToTint.copy(Bitmap.Config.ARGB_8888, true);
                                // A non-zero correction makes the rendered coat's copy lighter or
                                // darker.
                                if (drawdown.brightnessCorrection != 0.0f) {
                                    brightnessAdjustedImage = VisualiserProcessor.imageByAdjustingBrightness(drawdown.brightnessCorrection, brightnessAdjustedImage);
                                }
                                if (weakReferenceinBackground.get()!=null && weakReferenceinBackground.get().asyncTask.isCancelled()) return null;

                                // Same layout as the params, with the displayed bitmap first.
                                return new Object[]{brightnessAdjustedImage, coatIndex, weakReferenceinBackground};
                            }

                            @Override
                            protected void onPostExecute(Object... params) {
                                super.onPostExecute(params);
                                // A null result from an early exit leaves the image untouched.
                                if (params != null) {
                                    WeakReference<ViewHolder> weakReferenceOnPostExecute = (WeakReference<ViewHolder>) params[2];
                                    if (weakReferenceOnPostExecute.get() != null && this == weakReferenceOnPostExecute.get().asyncTask && !weakReferenceOnPostExecute.get().asyncTask.isCancelled()) {
                                        final Bitmap bitmap = (Bitmap) params[0];
                                        weakReferenceOnPostExecute.get().icon.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        };

                        // An AsyncTask runs only once, so only a still-PENDING task is started.
                        if (weakHolder.get()!=null && weakHolder.get().asyncTask.getStatus() == AsyncTask.Status.PENDING) {
                            weakHolder.get().asyncTask.execute(lastCoatedImage, currentCoatIndex, weakHolder);
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps the product for its minCoats and shows the given drawdowns. A null product just empties
     * the list.
     */
    public void buildData(Product product, List<Drawdown> drawdowns)
	{ 
		// Stored even when null. The coat loop reads _product.minCoats at render time.
		_product = product;
        _data.clear();
		// With a null product the drawdowns are ignored. With a non-null product, drawdowns must
		// not be null, because its size is logged.
		if(product != null)	{
			App.log("Data not null. Size: "+drawdowns.size());
            _data.addAll(drawdowns);
		} else {
			App.log("Data null");
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the rows but keeps the stored product.
	 */
	public void clear() {
		_data.clear();
		notifyDataSetChanged();
	}

    /**
     * Holds a cell's views and its latest render task. cancelAsyncTask allows interruption and
     * does nothing before any task exists.
     */
    public final class ViewHolder
    {
        public int position;
        public ImageView icon;
        public TextView title;
        private AsyncTask asyncTask;
        public void cancelAsyncTask() {
            if (asyncTask != null) asyncTask.cancel(true);
        }
    }

    // Draws a bottom border under each item and a divider on the right of left-column items.
    private class Border extends Drawable {

        private View _view;
        private int _position;

        public Border(View v, int position)
        {
            _view = v;
            _position = position;
        }

        @Override
        public void draw(Canvas canvas)
        {
            Paint paint = new Paint();
            // Translucent black, with alpha 0x25 (about 15%).
            paint.setColor(Color.parseColor("#25000000"));
            paint.setStyle(Paint.Style.FILL);

            if (_position%2==0) { // vertical divider between left and right columns
                // A right-edge strip one unit wide, inset eight units top and bottom.
                canvas.drawRect(_view.getWidth()-Device.toPixels(1), Device.toPixels(8), _view.getWidth(), _view.getHeight()-Device.toPixels(8), paint);
            }
            // A full-width line one unit high along the bottom edge.
            canvas.drawRect(0, _view.getHeight()-Device.toPixels(1), _view.getWidth(), _view.getHeight(), paint);
        }

        /**
         * Alpha and colour filters are ignored, so the border always draws with its own paint.
         */
        @Override
        public void setAlpha(int alpha)
        {
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
        }

        @Override
        public int getOpacity()
        {
            // 0 is PixelFormat.UNKNOWN.
            return 0;
        }
    }

}
