/*
 * Supplies grid cells for a list of timbers. Each cell is a placeholder image above the timber's
 * name, on a bordered background. getView waits until the icon has a non-zero size, then requests
 * the timber image from HTTPClient at that size. The reply is faded in only if the icon's tag
 * still holds this timber's id, so a recycled cell ignores replies for its earlier timber.
 * buildData replaces the list and refreshes the grid.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.fenratro.R;
import au.com.fenratro.library.App;
import au.com.fenratro.library.http.HTTPClient;
import au.com.fenratro.library.models.VisualiserTimber;
import au.com.fenratro.library.utils.CompatUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

public class VisualiserTimberAdapter extends BaseAdapter
{
    /**
     * Final and changed only through clear and addAll.
     */
    private final List<VisualiserTimber> _data;
    private Context _context;
    private TypefaceCache _typeFaceCache;

	public VisualiserTimberAdapter(Context context)
	{
        _data = new ArrayList<VisualiserTimber>();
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
		final VisualiserTimber timber = (VisualiserTimber) getItem(position);
		// Final so the layout listener below can capture it.
		final ViewHolder vh;
		
		
		// A reused view is assumed to carry a ViewHolder tag set by this branch.
		if(convertView == null) {
			convertView = new FrameLayout(_context);
			LinearLayout layout = new LinearLayout(_context);
			layout.setOrientation(LinearLayout.VERTICAL);
			convertView.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
			vh = new ViewHolder();
			
			vh.icon = new ImageView(_context);

            // With zero height and weight 1, the icon takes the vertical space the title leaves.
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
			
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder)convertView.getTag();
		}
        // Rebuilt on every bind, since a reused view may now sit at another position and column.
        convertView.setBackgroundDrawable(new Border(convertView, position));

		vh.title.setText(timber.name);
		// Reset on every bind so a recycled cell doesn't show its previous timber while the new
		// image loads.
		vh.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.products_placeholder));
		// downloadImage compares this id when the reply arrives.
		vh.icon.setTag(timber.id);
		if (vh.icon.getWidth()==0 || vh.icon.getHeight()==0) {
			// Wait for layout so the image can be requested at the view's size
			vh.icon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed before downloading, so later layout passes don't start repeat
					// requests.
					CompatUtils.removeOnGlobalLayoutListenerCompat(vh.icon.getViewTreeObserver(), this);
					downloadImage(vh.icon, timber);
				}
			});
		}
		else {
			downloadImage(vh.icon, timber);
		}

		return convertView;
	}

	private void downloadImage(final ImageView imageView, final VisualiserTimber timber) {
		// Requests the image at the view's current pixel size, which is non-zero by the time
		// getView calls this.
		final Size size = new Size(imageView.getWidth(), imageView.getHeight());

		HTTPClient.getInstance().getImageWithId(timber.imageID, size, new BitmapResultHandler() {
			@Override
			public void onResult(Request request, Response response, Bitmap bitmap, net.velbeza.android.utilities.http.Error error) {
				// Also needs an Integer tag on the view, as getView sets before calling this.
				if(bitmap != null && error == null && ((Integer)imageView.getTag()).intValue() == timber.id) {
					// Fades the image from transparent to opaque over 200 ms.
					AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
					alpha.setDuration(200);
					imageView.setAnimation(alpha);
					imageView.setImageBitmap(bitmap);
				}
			}
		}, false);
	}

    /**
     * A null list just empties the grid. Either way, the grid is told to refresh.
     */
    public void buildData(List<VisualiserTimber> data)
	{ 
        _data.clear();
		if(data != null)	{
			App.log("Data not null. Size: "+data.size());
            _data.addAll(data);
		} else {
			App.log("Data null");
		}
		notifyDataSetChanged();
	}
	
	public void clear() {
		_data.clear();
		notifyDataSetChanged();
	}

    /**
     * The views of one cell, stored as the cell's tag.
     */
    private final class ViewHolder
    {
        private ImageView icon;
        private TextView title;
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
