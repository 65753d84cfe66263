/*
 * Trims a string and returns null if nothing remains; null input throws NullPointerException.
 */
package au.com.fenratro.library.utils;

public class StringUtils {

    public static String StringCleaned(String string) {
        string = string.trim();
        if (string.equals("")) {
            return null;
        }
        return string;
    }

}
