/*
 * Shows solutions as list rows, each with a bold title and an arrow on one line and a description
 * of up to five lines below. buildData or clear replace the private _data list and call
 * notifyDataSetChanged. getView builds the nested layouts once per new row and keeps the title,
 * arrow and description in a ViewHolder tag. Each bind then fills in only the solution's name and
 * listing description. Config.IS_STORE_APP selects larger padding and text sizes.
 */
package au.com.fenratro.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import au.com.fenratro.library.models.Solution;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class SolutionsAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the solutions, changed only by buildData and clear.
     */
    private final List<Solution> _data = new ArrayList<>();
    private Context _context;
    private TypefaceCache _typeFaceCache;

    public SolutionsAdapter(Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cast holds because buildData only accepts a List of Solution.
        Solution solution = (Solution)getItem(position);

        if (convertView == null) {
            convertView = new FrameLayout(_context);
            FrameLayout frame = (FrameLayout)convertView;
            frame.setForeground(DrawableUtils.getDrawableSelector(_context,
                    Color.WHITE, R.drawable.list_pressed_holo_light));

            LinearLayout content = new LinearLayout(_context);
            content.setOrientation(LinearLayout.VERTICAL);
            // Padding is Device.toPixels(32) on all sides in the store layout and
            // Device.toPixels(16) otherwise.
            content.setPadding(Device.toPixels(Config.IS_STORE_APP ? 32 : 16),
                    Device.toPixels(Config.IS_STORE_APP ? 32 : 16),
                    Device.toPixels(Config.IS_STORE_APP ? 32 : 16),
                    Device.toPixels(Config.IS_STORE_APP ? 32 : 16));

            holder = new ViewHolder();

            // Layout nesting: content, then container, then infoContainer, which stacks the title
            // row above the description.
            LinearLayout container = new LinearLayout(_context);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            LinearLayout infoContainer = new LinearLayout(_context);
            infoContainer.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 makes infoContainer take the container's full width.
            infoContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            LinearLayout linearLayout = new LinearLayout(_context);
            holder.title = new TextView(_context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 24 : 16);
            holder.title.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
            holder.title.setTextColor(Config.BRAND_TEXT_COLOR);
            // Weight 1 lets the title take the spare width of its row, which pushes the arrow to
            // the right.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            textParams.setMargins(0, 0, 0, Device.toPixels(8));
            holder.title.setLayoutParams(textParams);
            linearLayout.addView(holder.title);

            holder.arrow = new ImageView(_context);
            // The arrow drawable is set once, when the row is created; rebinding a reused row does
            // not change it.
            holder.arrow.setImageDrawable(_context.getResources().getDrawable(R.drawable.arrow_right_sharp));
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.setMargins(Device.toPixels(4), 0, 0, Device.toPixels(4));
            imageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            holder.arrow.setLayoutParams(imageParams);

            linearLayout.addView(holder.arrow);

            holder.description = new TextView(_context);
            // The one-argument setTextSize is in scaled pixels (sp), so this gives 22 or 14 sp,
            // the same unit as the title.
            holder.description.setTextSize(Config.IS_STORE_APP ? 22 : 14);
            holder.description.setTextColor(Config.BRAND_TEXT_COLOR);
            // The description uses the custom typeface only outside the store layout; in the store
            // layout it keeps the default typeface.
            if (!Config.IS_STORE_APP) {
                holder.description.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
            }
            // Text longer than five lines is cut off with an ellipsis at the end.
            holder.description.setMaxLines(5);
            holder.description.setEllipsize(TextUtils.TruncateAt.END);
            holder.description.setPadding(Device.toPixels(2), Device.toPixels(2), Device.toPixels(2), Device.toPixels(2));
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.description.setLayoutParams(descriptionParams);

            infoContainer.addView(linearLayout);
            infoContainer.addView(holder.description);

            container.addView(infoContainer);
            content.addView(container);

            LinearLayout.LayoutParams outerIconContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            outerIconContainerParams.gravity = Gravity.CENTER;
            outerIconContainerParams.setMargins(0, Device.toPixels(16), 0, 0);

            frame.addView(content);

            // WRAP_CONTENT lets each row grow to fit its description, up to the five-line limit.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Only the title and description change on a bind; everything else was set when the row
        // was created.
        holder.title.setText(solution.name);

        holder.description.setText(solution.listingDescription);

        return convertView;
    }

    private final class ViewHolder {
        private TextView title;
        private ImageView arrow;
        private TextView description;
    }

    /**
     * Replaces all items with the given list's elements, with null giving an empty adapter, then
     * refreshes the view.
     */
    public void buildData(List<Solution> data) {
        _data.clear();
        if (data != null) {
            _data.addAll(data);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes every solution and refreshes the attached view, so it shows no rows.
     */
    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }
}
