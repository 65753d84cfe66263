/*
 * Lets the image view measure itself as usual, then replaces the measured height with the measured
 * width, so every measure pass ends square.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view whose height follows its measured width.
 */
public class SquareView extends ImageView {

    public SquareView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
