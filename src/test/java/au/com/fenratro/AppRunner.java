package au.com.fenratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.library.activities.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;

/**
 * Starts the stub API server once, points the app at it and starts the app as its launcher does;
 * helpers to wait for the main looper and to find views by their text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRunner {
    protected static final File DATA = new File("stubs/api");
    protected static HttpServer server;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.start(0, DATA);
            System.setProperty("fenratro.api.url", ApiServer.baseUrl(server));
        }
    }

    /** Starts MainActivity and waits until its first section shows. */
    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> screen() != null);
        return activity;
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper, its clock and the real one moving on, until the condition holds. */
    protected static void waitFor(Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets queued work and near timers run. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Every view under root whose text is the given text, in tree order. */
    protected static ArrayList<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Clicks the first view with the text, in the activity or the dialog on top. */
    protected void click(String text) {
        ArrayList<View> views = withText(root(), text);
        if (views.isEmpty()) {
            throw new AssertionError("no view with text " + text);
        }
        views.get(0).performClick();
        settle();
    }

    /** The window on top: the latest dialog fragment's if showing, else the activity's. */
    protected View root() {
        return activity.getWindow().getDecorView();
    }

    protected static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
