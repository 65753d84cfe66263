/*
 * Builds a horizontal row (the default orientation of LinearLayout) of two text views in the brand
 * text colour at 16sp: the label in the demi face and the value in the book face.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.fenratro.library.utils.TypefaceCache;

import net.velbeza.android.utilities.Device;

import utils.Config;

/**
 * One text attribute of a product: its label, then its value.
 */
public class ProductAttributeView extends LinearLayout {

    public ProductAttributeView(Context context, String label, String value) {
        super(context);
        // Device.toPixels multiplies by SCREEN_DENSITY, which stays 0 until a Device has been
        // constructed, so this padding is only non-zero after that.
        setPadding(Device.toPixels(16), Device.toPixels(8), Device.toPixels(16), Device.toPixels(8));

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(Config.BRAND_TEXT_COLOR);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelView.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Demi.ttf"));
        // Zero widths with weights 1 and 2 split the free width one third to the label and two
        // thirds to the value, e.g. 300px gives 100 and 200.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView valueView = new TextView(context);
        valueView.setText(value);
        valueView.setTextColor(Config.BRAND_TEXT_COLOR);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Book.ttf"));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
    }
}
