/*
 * Builds a drag handle: a background thumb image with an icon, a number label and a vertical title
 * label stacked over it in a relative layout. Labels are placed below siblings through the
 * siblings' generated ids, so each of those ids is set before the rule that uses it. The public
 * fields let callers set text and images after construction.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.fenratro.R;
import au.com.fenratro.library.utils.CompatUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class VisualiserDraggableView extends FrameLayout {
    public RelativeLayout layout;
    public TextView detailLabel;
    public VerticalTextView titleLabel;
    public ImageView thumbImageView;
    public ImageView iconImageView;
    protected TypefaceCache _typeFaceCache;

    public VisualiserDraggableView(Context context) {
        super(context);
        
        // Setup relative layout
        layout = new RelativeLayout(context);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The relative layout wraps its content, so the handle's size comes from its children.
        addView(layout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        _typeFaceCache = TypefaceCache.getInstance();
        
        // Add thumb image view
        thumbImageView = new ImageView(context);
        thumbImageView.setImageResource(R.drawable.handle_bg);
        thumbImageView.setId(CompatUtils.generateViewId());
        RelativeLayout.LayoutParams thumbImageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(thumbImageView, thumbImageLayout);        

        // Add icon image view
        iconImageView = new ImageView(context);
        iconImageView.setImageResource(R.drawable.handle_icon);
        iconImageView.setId(CompatUtils.generateViewId());
        iconImageView.setId(CompatUtils.generateViewId());
        RelativeLayout.LayoutParams iconImageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconImageLayout.addRule(RelativeLayout.ALIGN_TOP);
        iconImageLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconImageLayout.topMargin = Device.toPixels(2);
        iconImageLayout.leftMargin = Device.toPixels(2);
        iconImageLayout.rightMargin = Device.toPixels(2);
        layout.addView(iconImageView, iconImageLayout);
        
        // Add detail label
        detailLabel = new TextView(context);
        detailLabel.setTextColor(Config.VISUALISER_HANDLE_NUMBER_TEXT_COLOR);
        detailLabel.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        // A single-argument setTextSize is taken in sp.
        detailLabel.setTextSize(20);
        detailLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        detailLabel.setId(CompatUtils.generateViewId());
        RelativeLayout.LayoutParams detailLabelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This rule needs the icon's id, which is why the icon gets its id before this line.
        detailLabelLayout.addRule(RelativeLayout.BELOW, iconImageView.getId());
        detailLabelLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detailLabelLayout.leftMargin = Device.toPixels(3);
        layout.addView(detailLabel, detailLabelLayout);
        
        // Add title label
        titleLabel = new VerticalTextView(context, null);
        titleLabel.setTextColor(Config.VISUALISER_HANDLE_TITLE_TEXT_COLOR);
        titleLabel.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        titleLabel.setTextSize(11);
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams titleLabelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title is placed below the number label, using the id generated for that label.
        titleLabelLayout.addRule(RelativeLayout.BELOW, detailLabel.getId());
        titleLabelLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLabelLayout.leftMargin = Device.toPixels(2);
        layout.addView(titleLabel, titleLabelLayout);
    }
}
