package au.com.fenratro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README): starts the stub API server and the app, waits for the catalogue,
 * prints the action bar's title and the drawer's entries and saves a picture of the window to
 * target/start.png. Left out of the test run.
 */
public class StartApp extends AppRunner {
    @Test
    public void startApp() {
        start();
        System.out.println("API server: " + System.getProperty("fenratro.api.url"));
        System.out.println("Title: " + title());
        ViewGroup entries = activity.findViewById(R.id.linearLayout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (entry instanceof ViewGroup) {
                System.out.println("Drawer: " + ((TextView) ((ViewGroup) entry).getChildAt(1)).getText());
            }
        }
        picture(activity.getWindow().getDecorView(), "start");
        System.out.println("Picture: target/start.png");
    }
}
