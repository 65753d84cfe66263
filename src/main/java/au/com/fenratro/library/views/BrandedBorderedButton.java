/*
 * Subclass of BorderedButton that passes every constructor straight to the parent and overrides
 * setupButton only to return the parent's result unchanged, so it looks and behaves as
 * BorderedButton does.
 */
package au.com.fenratro.library.views;

import android.content.Context;

public class BrandedBorderedButton extends BorderedButton {

    public BrandedBorderedButton(Context context, int cornerRadiusTopLeft, boolean bordered) {
        super(context, cornerRadiusTopLeft, bordered);
    }

    public BrandedBorderedButton(Context context, int cornerRadius) {
        super(context, cornerRadius);
    }

    public BrandedBorderedButton(Context context, float[] cornerRadii) {
        super(context, cornerRadii);
    }

    @Override
    public android.widget.Button setupButton(Context context) {
        android.widget.Button b = super.setupButton(context);
        return b;
    }
}
