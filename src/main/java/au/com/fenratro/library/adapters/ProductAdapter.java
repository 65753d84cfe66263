/*
 * Backs an AdapterView list of Product rows inflated from layout resources. With
 * setHasMostSuitable(true), position 0 shows the first product in a highlighted most-suitable
 * layout, position 1 is an "Alternative Products" divider with no product, and later positions
 * show the remaining products shifted by one; otherwise every position is a plain row. getCount,
 * getItem, getItemViewType and getViewTypeCount all encode this arrangement and must change
 * together. Product images load asynchronously and are applied only if the row still shows the
 * same product.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.fenratro.R;
import au.com.fenratro.library.Border;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

public class ProductAdapter extends BaseAdapter {

    private Context _context;
    /**
     * Setting this through setHasMostSuitable does not notify observers; the next setData or clear
     * does.
     */
    private boolean _hasMostSuitable;
    private TypefaceCache _typeFaceCache;
    private final List<Product> _data = new ArrayList<>();

    public ProductAdapter(Context context) {
        _context = context;
        _typeFaceCache = TypefaceCache.getInstance();
    }

    public void setHasMostSuitable(boolean hasMostSuitable) {
        _hasMostSuitable = hasMostSuitable;
    }

    @Override
    public int getCount() {
        // The extra row is the divider, which has no entry in _data; an empty list has neither.
        return (_hasMostSuitable && !_data.isEmpty() ? _data.size() + 1 : _data.size());
    }

    @Override
    public Object getItem(int position) {
        if (_hasMostSuitable) {
            // The divider has no product, so it returns null.
            if (position == 1) return null;
            // Positions after the divider shift back by one: position 0 reads index 0 and position
            // 3 reads index 2.
            if (position >= 1) position--;
        }
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Divider rows take the else branch; both product layouts share the code below.
        if (getItemViewType(position) != ViewType.SECTION_DIVIDER.ordinal()) {
            final Product data = (Product) getItem(position);

            ItemViewHolder viewHolder;
            // Styling is applied only when a layout is first inflated; a recycled view keeps it,
            // and because each layout has its own view type, the convertView handed back has the
            // matching layout.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (getItemViewType(position) == ViewType.NORMAL.ordinal()) {
                    view = inflater.inflate(R.layout.list_item_product, parent, false);
                    viewHolder = new ItemViewHolder(view);
                } else {
                    view = inflater.inflate(R.layout.list_item_product_most_suitable, parent, false);
                    viewHolder = new MostSuitableViewHolder(view);
                    ((MostSuitableViewHolder)viewHolder).mostSuitableText.setBackgroundColor(Config.FIELD_SELECTED_BG_COLOR);
                    ((MostSuitableViewHolder)viewHolder).mostSuitableText.setTextColor(Color.WHITE);
                    ((MostSuitableViewHolder)viewHolder).frame.setBackgroundDrawable(new Border(Config.FIELD_SELECTED_BG_COLOR));
                }
                viewHolder.title.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
                // In the store app the description and footer keep the layout's typeface; only the
                // title gets a typeface from the cache.
                if (!Config.IS_STORE_APP) {
                    viewHolder.description.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
                    viewHolder.footerText.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
                }
                viewHolder.title.setTextColor(Config.BRAND_TEXT_COLOR);
                viewHolder.description.setTextColor(Config.BRAND_TEXT_COLOR);
                viewHolder.footerText.setTextColor(Config.BRAND_TEXT_COLOR);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                // MostSuitableViewHolder extends ItemViewHolder, so this cast works for both
                // product layouts.
                viewHolder = (ItemViewHolder) view.getTag();
            }

            viewHolder.title.setText(data.name);
            viewHolder.description.setText(data.listingDescription);
            viewHolder.footerText.setText(data.listingAttributes);
            viewHolder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.products_placeholder));
            // The tag marks which product this icon now shows; the callback compares it to drop
            // images for a product the row no longer shows.
            viewHolder.icon.setTag(data.id);

            final ItemViewHolder holder = viewHolder;
            data.downloadImageAtSize(new Size(viewHolder.icon.getLayoutParams().width,viewHolder.icon.getLayoutParams().height),
            new BitmapResultHandler() {
                @Override
                public void onResult(Request request, Response response, Bitmap bitmap,
                                     net.velbeza.android.utilities.http.Error error) {
                    if (bitmap != null && error == null) {
                        if ((int)holder.icon.getTag() == data.id) {
                            Animation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(200);
                            holder.icon.setAnimation(animation);
                            holder.icon.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        } else {
            // A new TextView is built on every call for the divider rather than reusing
            // convertView.
            view = new TextView(parent.getContext());

            TextView headerText = (TextView) view;
            headerText.setText("Alternative Products");
            headerText.setTextSize(18.0f);
            if (!Config.IS_STORE_APP)
                headerText.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Book.ttf"));
            headerText.setTextColor(Config.BRAND_TEXT_COLOR);
            headerText.setGravity(Gravity.CENTER);
            headerText.setAllCaps(true);

            view.setPadding(0,Device.toPixels(4),0, Device.toPixels(4));
            view.setBackgroundColor(Config.FIELD_BG_COLOR);
            // With a single product there are no alternatives (count is 2: the product and the
            // divider), so the divider is hidden.
            if (_data.size() < 2) view.setVisibility(View.GONE);
        }

        return view;
    }

    public void setData(List<Product> data) {
        _data.clear();
        if (data != null)
            _data.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Every ordinal returned by getItemViewType must be below this count: 0 to 2 with the
        // most-suitable layout, and only NORMAL (0) without it.
        return _hasMostSuitable ? 3 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (_hasMostSuitable) {
            if (position == 0) return ViewType.MOST_SUITABLE.ordinal();
            else if (position == 1) return ViewType.SECTION_DIVIDER.ordinal();
        }
        return ViewType.NORMAL.ordinal();
    }

    /**
     * Caches the views found in a product layout; stored as the view's tag so a recycled view
     * skips findViewById.
     */
    private class ItemViewHolder {
        private TextView title;
        private TextView description;
        private TextView footerText;
        private ImageView icon;

        private ItemViewHolder(View view) {
            title       = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            footerText  = (TextView) view.findViewById(R.id.footer);
            icon        = (ImageView) view.findViewById(R.id.icon);
        }
    }

    /**
     * Adds the banner text and frame that only the most-suitable layout contains.
     */
    private class MostSuitableViewHolder extends ItemViewHolder {
        private TextView mostSuitableText;
        private FrameLayout frame;

        private MostSuitableViewHolder(View view) {
            super(view);
            mostSuitableText    = (TextView) view.findViewById(R.id.most_suitable);
            frame               = (FrameLayout)view.findViewById(R.id.frame);
        }
    }

    /**
     * The ordinals serve as the view type ids, so reordering these constants changes which
     * recycled views getView receives.
     */
    enum ViewType {
        NORMAL,
        MOST_SUITABLE,
        SECTION_DIVIDER
    }

}
