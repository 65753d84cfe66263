/*
 * Shows list rows whose items are either ColorType objects or plain strings, each as a title with
 * a right-arrow icon. buildData or clear replace the shared _data list and call
 * notifyDataSetChanged. getView builds a row on first use and stores its views in a ViewHolder tag
 * for reuse, then sets the title from the item at that position. _data, _context and
 * _typeFaceCache are protected, so subclasses can read or replace them.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Color;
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
import au.com.fenratro.library.models.ColorType;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class ProjectColorTypeAdapter extends BaseAdapter {
    /**
     * Holds items of mixed types, which getView tells apart by their exact class.
     */
    protected final List<Object> _data = new ArrayList<>();
    protected Context _context;
    protected TypefaceCache _typeFaceCache;

    public ProjectColorTypeAdapter(Context context) {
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
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = new FrameLayout(_context);
            FrameLayout frame = ((FrameLayout) convertView);
            frame.setForeground(DrawableUtils.getDrawableSelector(_context,
                    Color.WHITE, R.drawable.list_pressed_holo_light));

            LinearLayout content = new LinearLayout(_context);
            // Every row has the same fixed height of Device.toPixels(56).
            content.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Device.toPixels(56)));

            holder = new ViewHolder();
            holder.icon = new ImageView(_context);
            holder.title = new TextView(_context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.title.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
            holder.title.setTextColor(Config.PRODUCTS_PROJECT_TYPE_BUTTON_TEXT_COLOR);
            holder.title.setMaxLines(2);
            int padding = Device.toPixels(8);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            imageParams.setMargins(0, 0, Device.toPixels(32), 0);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(padding, padding, padding, padding);
            // Weight 1 lets the title take all spare width, which pushes the arrow to the right
            // end of the row.
            textParams.weight = 1.0f;
            // This call replaces the margins from the setMargins just above, so the title has only
            // a left margin of Device.toPixels(32).
            textParams.setMargins(Device.toPixels(32), 0, 0, 0);
            textParams.gravity = Gravity.CENTER_VERTICAL;

            content.addView(holder.title, textParams);

            content.addView(holder.icon, imageParams);
            frame.addView(content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object obj = getItem(position);

        // getClass().equals matches only the exact class, not a subclass. For an item of any other
        // type the title keeps whatever text the reused row showed before.
        if (obj.getClass().equals(ColorType.class)) {
            holder.title.setText(((ColorType) getItem(position)).name);
        }   else if (obj.getClass().equals(String.class)) {
            holder.title.setText((String)obj);
        }

        // The arrow drawable is set again on every bind, not only when the row is created.
        holder.icon.setImageDrawable(_context.getResources().getDrawable(R.drawable.arrow_right));

        return convertView;
    }

    /**
     * Replaces all items with the given list's contents, with null giving an empty adapter, then
     * refreshes the attached view.
     */
    public void buildData(List<Object> data) {
        _data.clear();
        if (data != null) {
            _data.addAll(data);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }

    private final class ViewHolder {
        private TextView title;
        private ImageView icon;
    }
}
