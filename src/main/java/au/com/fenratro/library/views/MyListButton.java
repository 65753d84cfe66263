package au.com.fenratro.library.views;

import android.content.Context;

import au.com.fenratro.library.utils.DrawableUtils;

import utils.Config;

/**
 * The button that adds to My List: a bordered button on a solid brand background, so its white
 * label reads on light screens too.
 */
public class MyListButton extends BorderedButton {

    public MyListButton(Context context, int cornerRadius) {
        super(context, cornerRadius);
        button.setBackgroundDrawable(DrawableUtils.getBackgroundSelector(new DrawableUtils.ColorStateHolder(Config.ACTION_BAR_BG_COLOR, Config.FIELD_SELECTED_BG_COLOR)));
    }
}
