/*
 * Frame-based button, separate from the platform Button, that lays an icon and a single-line title
 * side by side in a LinearLayout filling the frame. Background and title colours come from
 * selectors built from the Config field colours for normal, pressed and selected states.
 * Subclasses reach the layout and typeface cache through protected fields, while callers set the
 * icon and text through the public imageView and titleLabel.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class Button extends FrameLayout {

    protected LinearLayout _linearLayout;
    protected TypefaceCache _typeFaceCache;
    public ImageView imageView;
    public TextView titleLabel;

    public Button(Context context) {
        super(context);

        // The plain colour is replaced by the selector on the next line, which alone decides the
        // visible background.
        setBackgroundColor(Config.FIELD_BG_COLOR);
        setBackgroundDrawable(DrawableUtils.getBackgroundSelector(new DrawableUtils.ColorStateHolder(Config.FIELD_BG_COLOR, Config.FIELD_PRESSED_BG_COLOR, Config.FIELD_SELECTED_BG_COLOR)));

        _typeFaceCache = TypefaceCache.getInstance();

        _linearLayout = new LinearLayout(context);
        // LinearLayout defaults to horizontal orientation, so the icon sits left of the title and
        // both are centred vertically.
        _linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(_linearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView = new ImageView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!"fenratro".contains("fenratro")) {
            lp2.leftMargin  = Device.toPixels(5);
            lp2.rightMargin = Device.toPixels(5);
        }
        _linearLayout.addView(imageView, lp2);

        titleLabel = new TextView(context);
        titleLabel.setTextColor(DrawableUtils.getTextColourSelector(new DrawableUtils.ColorStateHolder(Config.FIELD_TEXT_COLOR, Config.FIELD_PRESSED_TEXT_COLOR, Config.FIELD_SELECTED_TEXT_COLOR)));
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The Demi weight comes from the shared TypefaceCache, which subclasses can also use
        // through _typeFaceCache.
        titleLabel.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        titleLabel.setSingleLine();
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        // In a horizontal layout the title's full width takes the space left after the icon, and
        // centring its text places it in the middle of that space, 15 converted units from the
        // icon.
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = Device.toPixels(15);
        _linearLayout.addView(titleLabel, lp3);
    }

}
