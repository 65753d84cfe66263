/*
 * Application subclass that switches logging off when it is constructed.
 */
package au.com.fenratro.library;

import net.velbeza.android.utilities.Application;

public class App extends Application {
    public App() {
        LOGGING_ENABLED = false;
    }
}
