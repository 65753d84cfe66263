/*
 * Wraps one platform Button in a FrameLayout so callers get a styled, single-line button with a
 * selector background. Each constructor calls setupButton for typeface, height, text size, colours
 * and padding, then chooses the background and adds the button as the frame's only child. Click
 * listeners and text are forwarded to the inner button, so a listener set on this view is attached
 * to the button rather than to the frame.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class BorderedButton extends FrameLayout {

    public BorderedButton(Context context, int cornerRadius) {
        super(context);
        button = setupButton(context);
        button.setBackgroundDrawable(DrawableUtils.getBorderedBackgroundSelector(cornerRadius));
        addView(button);
    }

    public BorderedButton(Context context, int cornerRadius, boolean bordered) {
        super(context);
        button = setupButton(context);
        if (bordered) {
            button.setBackgroundDrawable(DrawableUtils.getBorderedBackgroundSelector(cornerRadius));
        } else {
            // Without a border, the button's default platform background is removed, so the button
            // itself draws no fill or outline.
            button.setBackground(null);
        }
        addView(button);
    }

    public BorderedButton(Context context, float[] cornerRadii) {
        super(context);
        button = setupButton(context);
        button.setBackgroundDrawable(DrawableUtils.getBorderedBackgroundSelector(cornerRadii));
        addView(button);
    }

    /**
     * Assigns the field as well as returning it, so a subclass override that calls super stores
     * the same instance the constructors keep. Store builds get a height of Device.toPixels(48)
     * and 24sp text; other builds get Device.toPixels(32), 16sp text and the bundled Franklin
     * Gothic Book typeface.
     */
    public android.widget.Button setupButton(Context context) {
        button = new android.widget.Button(context);
        if (!Config.IS_STORE_APP) {
            button.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Book.ttf"));
        }
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Device.toPixels(Config.IS_STORE_APP ? 48 :32));
        // The button fills the frame's width and is centred vertically when the frame is taller
        // than the button.
        lp1.gravity = Gravity.CENTER;
        button.setLayoutParams(lp1);
        button.setTextColor(DrawableUtils.getTextColourSelector(context, android.R.color.white, android.R.color.white, android.R.color.black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 24 :  16);
        button.setPadding(Device.toPixels(8), 0, Device.toPixels(8), 0);
        button.setSingleLine(true);
        return button;
    }

    /**
     * Set by setupButton during construction; public so callers can restyle the inner button
     * directly.
     */
    public android.widget.Button button;

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setText(String text) {
        button.setText(text);
    }
}
