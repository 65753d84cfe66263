/*
 * Callback given the error of a finished operation, or null when it succeeded.
 */
package au.com.fenratro.library.http;

import net.velbeza.android.utilities.http.Error;

public interface CompletionHandler {
    void onComplete(Error error);
}
