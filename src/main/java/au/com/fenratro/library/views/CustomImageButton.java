/*
 * Frame holding one ImageView, made clickable so it tracks pressed state, with a foreground
 * selector from DrawableUtils drawn over the image so a press shows on top of the picture.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import au.com.fenratro.R;
import au.com.fenratro.library.utils.DrawableUtils;

public class CustomImageButton extends FrameLayout
{
	public ImageView imageView;

	public CustomImageButton(Context context) {
		super(context);

		setForeground(DrawableUtils.getDrawableSelector(context, Color.WHITE, R.drawable.list_pressed_holo_light));
		setClickable(true);

		imageView = new ImageView(context);
		addView(imageView);
	}
}
