package net.velbeza.android.utilities;

import android.util.DisplayMetrics;

/**
 * The display figures of this device, filled from {@link Application#CONTEXT} when created.
 */
public class Device {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;

    public Device() {
        DisplayMetrics metrics = Application.CONTEXT.getResources().getDisplayMetrics();
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        SCREEN_DENSITY = metrics.density;
    }

    /**
     * Converts density-independent pixels to pixels, e.g. 100 at density 3.0 gives 300.
     */
    public static int toPixels(int dp) {
        return Math.round(dp * SCREEN_DENSITY);
    }
}
