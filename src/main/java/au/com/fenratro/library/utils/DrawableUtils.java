/*
 * Builds colours and drawables that change with view state. They are either ColorStateLists for
 * text or StateListDrawables for backgrounds, fed either by Android colour or drawable resource
 * ids or by raw ARGB ints bundled in ColorStateHolder. Android picks the first entry whose states
 * match, so every method lists pressed first, then selected, checked or activated, and
 * StateSet.WILD_CARD last as the fallback. Moving the wildcard up would make it match every state.
 * The bordered variants take their fill from Config.FIELD_SELECTED_BG_COLOR and pass sizes through
 * Device.toPixels.
 */
package au.com.fenratro.library.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.TextView;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class DrawableUtils {

    /**
     * Holds raw ARGB colours, not resource ids, because the methods that take it use the values
     * directly. Any colour not given stays 0, which is fully transparent.
     */
    public static class ColorStateHolder {
        int colorNormal = 0;
        int colorPressed = 0;
        int colorSelected = 0;
        int colorBorder = 0;

        /**
         * The normal colour stays 0, so the view is transparent until pressed or selected;
         * selected reuses the pressed colour.
         */
        public ColorStateHolder(int colorPressed){
            this.colorPressed = colorPressed;
            this.colorSelected = colorPressed;
        }

        /**
         * Selected mirrors pressed, so only the two states are visually distinct.
         */
        public ColorStateHolder(int colorNormal, int colorPressed){
            this.colorNormal = colorNormal;
            this.colorPressed = colorPressed;
            this.colorSelected = colorPressed;
        }

        public ColorStateHolder(int colorNormal, int colorPressed, int colorSelected){
            this.colorNormal = colorNormal;
            this.colorPressed = colorPressed;
            this.colorSelected = colorSelected;
        }

        public ColorStateHolder(int colorNormal, int colorPressed, int colorSelected, int colorBorder){
            this.colorNormal = colorNormal;
            this.colorPressed = colorPressed;
            this.colorSelected = colorSelected;
            this.colorBorder = colorBorder;
        }
    }

    /**
     * Arguments are colour resource ids, resolved through Resources.getColor. Activated reuses the
     * selected colour. A view that is both pressed and selected shows the pressed colour because
     * that entry comes first.
     */
    public static ColorStateList getTextColourSelector(Context context, int colorNormal, int colorPressed, int colorSelected){
        Resources res = context.getResources();
        ColorStateList colorStates = new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_activated},
                    StateSet.WILD_CARD
                },
                new int[]{
                    res.getColor(colorPressed),
                    res.getColor(colorSelected),
                    res.getColor(colorSelected),
                    res.getColor(colorNormal)
                }
        );
        return colorStates;
    }

    /**
     * Same state order as the resource-id overload, but the holder's ARGB values are used as
     * given.
     */
    public static ColorStateList getTextColourSelector(ColorStateHolder colorHolder){
        ColorStateList colorStates = new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_activated},
                    StateSet.WILD_CARD
                },
                new int[]{
                    colorHolder.colorPressed,
                    colorHolder.colorSelected,
                    colorHolder.colorSelected,
                    colorHolder.colorNormal

                }
        );

        return colorStates;
    }

    /**
     * Arguments are drawable resource ids; -1 means no drawable, and a null state entry then draws
     * nothing for that state. The pressed drawable also serves the checked and activated states.
     */
    public static Drawable getDrawableSelector(Context context, int drawableNormal, int drawablePressed){
        Resources res = context.getResources();

        Drawable pressedDrawable = (drawablePressed != -1 ? res.getDrawable(drawablePressed) : null);
        Drawable normalDrawable = (drawableNormal != -1 ? res.getDrawable(drawableNormal) : null);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        states.addState(new int[] { android.R.attr.state_checked }, pressedDrawable);
        states.addState(new int[] { android.R.attr.state_activated }, pressedDrawable);
        states.addState(StateSet.WILD_CARD, normalDrawable);

        return states;
    }

    /**
     * One colour is used for both pressed and selected, and the normal state is transparent (0).
     */
    public static Drawable getBackgroundSelector(int colorBG) {
        return getBackgroundSelector(new ColorStateHolder(colorBG));
    }

    /**
     * Covers only pressed and selected; checked or activated views fall through to the normal
     * colour.
     */
    public static Drawable getBackgroundSelector(ColorStateHolder colorHolder) {

        StateListDrawable states = new StateListDrawable();

        ColorDrawable normalDrawable = new ColorDrawable(colorHolder.colorNormal);
        ColorDrawable pressedDrawable = new ColorDrawable(colorHolder.colorPressed);
        ColorDrawable selectedDrawable = new ColorDrawable(colorHolder.colorSelected);

        states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        states.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        states.addState(StateSet.WILD_CARD, normalDrawable);

        return states;

    }

    /**
     * Colour resource ids; the active colour covers pressed, checked and activated, and the normal
     * colour covers everything else.
     */
    public static Drawable getSolidBackgroundDrawableSelector(Context context, int colorNormal, int colorActive){
        Resources res = context.getResources();

        ColorDrawable d1 = new ColorDrawable();
        d1.setColor(res.getColor(colorActive));
        ColorDrawable d2 = new ColorDrawable();
        d2.setColor(res.getColor(colorNormal));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, d1);
        states.addState(new int[] { android.R.attr.state_checked }, d1);
        states.addState(new int[] { android.R.attr.state_activated }, d1);
        states.addState(StateSet.WILD_CARD, d2);

        return states;
    }

    public static void setShadowLayerSafely(TextView textView, float radius, float dx, float dy, int shadowColor) {
        textView.setShadowLayer(radius, dx, dy, shadowColor);
    }

    /**
     * Only the int result of Device.toPixels(radius) is used. It is repeated eight times because
     * setCornerRadii takes an x and a y radius for each of the four corners.
     */
    public static Drawable getBorderedBackgroundSelector(int radius) {
        int rad = Device.toPixels(radius);
        return getBorderedBackgroundSelector(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
    }

    /**
     * Three rounded rectangles share the same radii and a white stroke of Device.toPixels(2).
     * Pressed uses the field colour with its alpha scaled to 35%, selected uses the full field
     * colour, and any other state uses translucent black. radii must hold eight values for
     * setCornerRadii.
     */
    public static Drawable getBorderedBackgroundSelector(float[] radii) {

        StateListDrawable states = new StateListDrawable();

        GradientDrawable gradAlpha = new GradientDrawable();
        gradAlpha.setShape(GradientDrawable.RECTANGLE);
        gradAlpha.setColor(adjustAlpha(Config.FIELD_SELECTED_BG_COLOR, 0.35f));
        gradAlpha.setCornerRadii(radii);
        gradAlpha.setStroke(Device.toPixels(2), Color.WHITE);


        GradientDrawable grad = new GradientDrawable();
        grad.setShape(GradientDrawable.RECTANGLE);
        grad.setColor(Config.FIELD_SELECTED_BG_COLOR);
        grad.setCornerRadii(radii);
        grad.setStroke(Device.toPixels(2), Color.WHITE);

        GradientDrawable gradTrans = new GradientDrawable();
        gradTrans.setShape(GradientDrawable.RECTANGLE);
        // translucent black
        gradTrans.setColor(0x40000000);
        gradTrans.setCornerRadii(radii);
        gradTrans.setStroke(Device.toPixels(2), Color.WHITE);

        states.addState(new int[]{android.R.attr.state_pressed}, gradAlpha);
        states.addState(new int[]{android.R.attr.state_selected}, grad);
        states.addState(StateSet.WILD_CARD, gradTrans);
        return states;
    }

    /**
     * Scales only the alpha channel and keeps RGB unchanged. For 0xFF336699 and 0.35, alpha is
     * round(255 × 0.35) = round(89.25) = 89. Keep factor between 0 and 1 so alpha stays within
     * 0–255.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Linear gradient from color1 at the top to color2 at the bottom; both are raw ARGB values.
     */
    public static Drawable getGradientDrawable(int color1, int color2) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
            color1,
            color2
        });

        return gradient;
    }

}
