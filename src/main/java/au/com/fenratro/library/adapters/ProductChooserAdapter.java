/*
 * Shows a list of products as grid cells, each with a square image and a title below it, and loads
 * each product's image in the background. buildData or clear replace the adapter's private product
 * list and call notifyDataSetChanged. getView then builds or reuses a cell, gives it a Border
 * background that draws the divider lines for its position, and shows a placeholder image. Once
 * the image view has a measured size, downloadImage asks the product for a bitmap at that size.
 * The view's tag holds the product id, so a result that arrives after the cell has been reused for
 * another product is ignored.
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
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.utils.CompatUtils;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.SquareView;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

public class ProductChooserAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the items; only buildData and clear change it, and each then calls
     * notifyDataSetChanged.
     */
    private final List<Product> _data = new ArrayList<>();
    private Context _context;
    private TypefaceCache _typeFaceCache;

    public ProductChooserAdapter(Context context) {
        _context = context;
        _typeFaceCache = TypefaceCache.getInstance();
    }
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list is rebuilt in a
        // different order.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Draws the divider lines between grid cells
    private class Border extends Drawable {
        /**
         * Created on the first draw and reused for every later draw of this Border.
         */
        private Paint paint = null;
        private View _view;
        /**
         * Fixed when the Border is built; getView builds a new Border on every bind, so it matches
         * the cell's current position.
         */
        private int _position;

        public Border(View view, int position) {
            this._view = view;
            _position = position;
        }

        @Override
        public void draw(Canvas canvas) {
            if (paint == null) {
                paint = new Paint();
                paint.setColor(Color.parseColor("#25000000"));
                paint.setStyle(Paint.Style.FILL);
            }

            // In the store layout, positions 1, 4, 7 and so on get a vertical line at both their
            // left and right edges; otherwise, positions 0, 2, 4 and so on get a line at their
            // right edge only. These lines stop Device.toPixels(8) short of the top and bottom.
            if (Config.IS_STORE_APP) {
                if (_position % 3 == 1) {
                    canvas.drawRect(_view.getWidth() - Device.toPixels(1), Device.toPixels(8),
                            _view.getWidth(), _view.getHeight() - Device.toPixels(8), paint);
                    canvas.drawRect(0, Device.toPixels(8), Device.toPixels(1), _view.getHeight() - Device.toPixels(8), paint);
                }
            } else {
                if (_position % 2 == 0) {
                    canvas.drawRect(_view.getWidth() - Device.toPixels(1), Device.toPixels(8),
                            _view.getWidth(), _view.getHeight() - Device.toPixels(8), paint);
                }
            }

            // Every cell gets a full-width line along its bottom edge, whatever its position.
            canvas.drawRect(0, _view.getHeight() - Device.toPixels(1), _view.getWidth(), _view.getHeight(), paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Product product = (Product)getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = new FrameLayout(_context);
            FrameLayout frame = ((FrameLayout) convertView);
            // The foreground selector draws the pressed highlight over the cell's content.
            frame.setForeground(DrawableUtils.getDrawableSelector(_context,
                    Color.WHITE, R.drawable.list_pressed_holo_light));

            LinearLayout content = new LinearLayout(_context);
            content.setOrientation(LinearLayout.VERTICAL);
            convertView.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));

            holder = new ViewHolder();

            holder.icon = new SquareView(_context);
            if (Config.IS_STORE_APP) {
                holder.icon.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
            }
            // A height of 0 with weight 1 lets the image fill whatever vertical space the title
            // leaves.
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            if (Config.IS_STORE_APP) {
                imageViewParams.setMargins(Device.toPixels(64), 0, Device.toPixels(64), 0);
            } else {
                imageViewParams.setMargins(0,0,0, Device.toPixels(8));
            }
            holder.icon.setLayoutParams(imageViewParams);

            holder.title = new TextView(_context);
            holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.title.setLayoutParams(textParams);
            holder.title.setTextColor(Config.BRAND_TEXT_COLOR);
            holder.title.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 24 : 16);

            content.addView(holder.icon);
            content.addView(holder.title);

            frame.addView(content);
            // AbsListView.LayoutParams is used because the cell's parent is the list or grid view
            // itself.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The holder stored in the tag lets a recycled cell be rebound without searching its
            // child views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ((FrameLayout)convertView).setBackgroundDrawable(new Border(convertView, position));

        holder.title.setText(product.name);
        // Resetting to the placeholder keeps a reused cell from showing the previous product's
        // image until the new one arrives. The id tag set next is what downloadImage later checks.
        holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.products_placeholder));
        holder.icon.setTag(product.id);

        final ViewHolder loadHolder = holder;

        // Before the first layout pass the view reports 0 by 0, which would be a useless download
        // size, so the request waits for layout.
        if (holder.icon.getWidth() == 0 || holder.icon.getHeight() == 0) {
            holder.icon.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so it fires once, not on every
                            // later layout of the tree.
                            CompatUtils.removeOnGlobalLayoutListenerCompat(loadHolder.icon.getViewTreeObserver(), this);
                            downloadImage(loadHolder.icon, product);
                        }
                    });
        } else {
            downloadImage(holder.icon, product);
        }

        return convertView;
    }

    private void downloadImage(final ImageView imageView, final Product product) {
        // The image is requested at the view's current measured width and height.
        product.downloadImageAtSize(new Size(imageView.getWidth(), imageView.getHeight()), new BitmapResultHandler() {
            @Override
            public void onResult(Request request, Response response, Bitmap bitmap,
                    net.velbeza.android.utilities.http.Error error) {
                boolean valid = bitmap != null && error == null;

                // Example: a cell bound to product 7 is reused for product 12 before 7's bitmap
                // arrives. The tag now holds 12, so the late bitmap for 7 is dropped.
                if (valid && (Integer) imageView.getTag() == product.id) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    // The new bitmap fades in from fully transparent to opaque over 200 ms.
                    alphaAnimation.setDuration(200);
                    imageView.setAnimation(alphaAnimation);

                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private final class ViewHolder {
        private SquareView icon;
        private TextView title;
    }

    /**
     * Replaces all items with the given list's elements; a null list leaves the adapter empty.
     * Later changes to the caller's list do not reach the adapter.
     */
    public void buildData(List<Product> data) {
        _data.clear();
        if (data != null) {
            _data.addAll(data);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the adapter and tells the attached view to redraw with no rows.
     */
    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }


}
