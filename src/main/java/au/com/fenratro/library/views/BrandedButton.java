/*
 * Custom Button whose background is replaced, after the parent constructor has set its own, by a
 * bordered selector using Config.BUTTON_CORNER_RADIUS.
 */
package au.com.fenratro.library.views;

import android.content.Context;

import au.com.fenratro.library.utils.DrawableUtils;

import utils.Config;

public class BrandedButton extends Button
{
	public BrandedButton(Context context)
	{
		super(context);
        setBackgroundDrawable(DrawableUtils.getBorderedBackgroundSelector(Config.BUTTON_CORNER_RADIUS));
	}
}
