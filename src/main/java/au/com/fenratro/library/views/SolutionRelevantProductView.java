/*
 * Builds a clickable row for a Product: a 100 dp icon on the left, and beside it a column with a
 * title line (title, flexible space, arrow) above a full-width add-to-list button. The constructor
 * only stores the product and sets up the layout; callers fill the icon and title and attach
 * button actions through the public fields.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import au.com.fenratro.R;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class SolutionRelevantProductView extends FrameLayout {
    public Product product;

    protected LinearLayout linearLayout;
    public MyListButton button;
    public ImageView icon;

    public TextView title;
    public ImageView arrow;
    protected LinearLayout innerLayout;
    protected TypefaceCache _typeFaceCache;

    public SolutionRelevantProductView(Context context, Product product) {
        super(context);
        this.product = product;

        _typeFaceCache = TypefaceCache.getInstance();

        // The foreground selector draws pressed feedback over the whole row. setClickable lets the
        // frame receive presses, so that state can show.
        setForeground(DrawableUtils.getDrawableSelector(context, Color.WHITE, R.drawable.list_pressed_holo_light));
        setClickable(true);

        linearLayout = new LinearLayout(context);
        // The padding is set on the outer frame, so it surrounds the whole row, not just the inner
        // layout.
        setPadding(Device.toPixels(16), Device.toPixels(8), Device.toPixels(16), Device.toPixels(8));

        icon = new ImageView(context);

        LayoutParams imgParam = new LayoutParams(Device.toPixels(100), Device.toPixels(100));
        icon.setLayoutParams(imgParam);

        linearLayout.addView(icon);

        LinearLayout titleHolder = new LinearLayout(context);
        // Weight 0 in the vertical column keeps the title line at its wrapped height, leaving the
        // rest to the button.
        LinearLayout.LayoutParams titleHolderParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);

        titleHolder.setLayoutParams(titleHolderParam);

        title = new TextView(context);
        title.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Config.BRAND_TEXT_COLOR);
        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        title.setLayoutParams(titleParam);

        arrow = new ImageView(context);
        arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_sharp));
        LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParam.gravity = Gravity.CENTER_VERTICAL;
        arrow.setLayoutParams(arrowParam);

        Space space = new Space(context);
        // The zero-width, weight-1 space takes up the spare width, which pushes the arrow to the
        // right edge of the title line.
        LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(0, 1, 1.0f);
        space.setLayoutParams(spaceParam);

        titleHolder.addView(title);
        titleHolder.addView(space);
        titleHolder.addView(arrow);

        innerLayout = new LinearLayout(context);
        // The outer LinearLayout uses the default horizontal orientation, so this column sits to
        // the right of the icon.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        innerLayout.setLayoutParams(layoutParam);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        // Add List Button
        button = new MyListButton(context, Config.BUTTON_CORNER_RADIUS);

        button.setPadding(Device.toPixels(24), 0, Device.toPixels(24), 0);
        button.setText(getResources().getString(R.string.btn_add_to_list));
        // Weight 1 in the vertical column lets the button fill the height left below the title
        // line.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        buttonParam.gravity = Gravity.CENTER;
        button.setLayoutParams(buttonParam);

        innerLayout.addView(titleHolder);
        innerLayout.addView(button);

        linearLayout.addView(innerLayout);

        addView(linearLayout);
    }
}
