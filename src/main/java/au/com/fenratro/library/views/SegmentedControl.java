/*
 * Lays out one equal-width bordered button per title in a row. Only the outer corners of the first
 * and last buttons are rounded, so the row looks like one control. The buttons are kept in order
 * in the public list so callers can attach listeners by position.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class SegmentedControl extends LinearLayout {
    public ArrayList<BrandedBorderedButton> buttons = new ArrayList<BrandedBorderedButton>();

    public SegmentedControl(Context context, String[] buttonTitles) {
        super(context);

      // Add buttons
        int padding = (Config.IS_STORE_APP) ? 24 : 16;
        // The padding is 24 dp in the store app and 16 dp otherwise, applied on the top and sides
        // with none at the bottom.
        setPadding(Device.toPixels(padding), Device.toPixels(padding), Device.toPixels(padding), Device.toPixels(0));
        // Width 0 with weight 1 splits the row equally between the buttons; one params object is
        // shared by all of them.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < buttonTitles.length; i++) {
            BrandedBorderedButton button;
            // With a single title, this branch wins, so the only button gets just the first
            // button's rounding; with two titles, one button takes each end.
            if (i == 0) {
                float radius = Device.toPixels(8);
                button = new BrandedBorderedButton(context, new float[] {radius, radius, 0, 0, 0, 0, radius, radius});
                button.setPadding(0, 0, -Device.toPixels(2), 0);
            } else if (i == buttonTitles.length - 1) {
                float radius = Device.toPixels(8);
                button = new BrandedBorderedButton(context, new float[] {0, 0, radius, radius, radius, radius, 0, 0});
                button.setPadding(-Device.toPixels(2), 0, 0, 0);
            } else {
                button = new BrandedBorderedButton(context, new float[] {0, 0, 0, 0, 0, 0, 0, 0});
                button.setPadding(-Device.toPixels(2), 0, 0, 0);
            }
            button.setText(buttonTitles[i]);
            button.setLayoutParams(layoutParams);
            addView(button);
            buttons.add(button);
        }
    }
}
