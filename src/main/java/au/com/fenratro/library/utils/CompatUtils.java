/*
 * Static helpers that pass straight through to the platform: one removes a global layout listener
 * from an observer, the other generates a view id.
 */
package au.com.fenratro.library.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class CompatUtils {

    public static void removeOnGlobalLayoutListenerCompat(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
