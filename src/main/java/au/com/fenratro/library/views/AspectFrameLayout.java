/*
 * Shows its background as a centre-cropped image: the constructor adds one ImageView child, and
 * setBackgroundDrawable passes the drawable to that child instead of the layout's own background.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AspectFrameLayout extends FrameLayout {

    private ImageView _imageView;

    public AspectFrameLayout(Context context) {
        super(context);

        _imageView = new ImageView(context);
        _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(_imageView);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
       _imageView.setImageDrawable(d);
    }
}
