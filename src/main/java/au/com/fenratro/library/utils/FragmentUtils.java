/*
 * Two public static flags, both false by default, shared across the whole app.
 */
package au.com.fenratro.library.utils;

public class FragmentUtils {

    public static boolean sDisableFragmentAnimations = false;
    public static boolean sDisableScreenTracking = false;

}
