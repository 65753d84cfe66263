package au.com.fenratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.fragments.NavigationDrawerFragment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;

/**
 * Starts the stub API server once, points the app at it and starts the app as its launcher does;
 * helpers to let the main looper run, to find views by their text and to tap them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public abstract class AppRunner {
    protected static final File DATA = new File("stubs/api");
    protected static HttpServer server;
    protected ActivityController<MainActivity> controller;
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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> screen() != null);
        settle();
        return activity;
    }

    /** The screen shown in the activity's container. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Opens the drawer, taps its entry and waits for the section. */
    protected void openSection(String title) {
        ((NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).openDrawer();
        settle();
        click(title);
        waitFor(() -> title().equals(title));
        settle();
    }

    /**
     * Runs the main looper, its clock and the real one moving on, and draws the windows as frames
     * do, until the condition holds.
     */
    protected void waitFor(Supplier<Boolean> condition) {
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
            if (activity != null) {
                for (View window : windows()) {
                    if (window.getWidth() > 0 && window.getHeight() > 0) {
                        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets queued work, near timers and local requests finish. */
    protected void settle() {
        long end = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The windows that can be tapped, topmost first: an alert, another dialog, the activity. */
    protected ArrayList<View> windows() {
        ArrayList<View> windows = new ArrayList<>();
        for (Dialog dialog : new Dialog[]{ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog()}) {
            if (dialog != null && dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        windows.add(activity.getWindow().getDecorView());
        return windows;
    }

    /** Every view under root whose text is the given text, in tree order. */
    protected static ArrayList<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Whether a shown view with the text is in the topmost window that has one. */
    protected boolean shows(String text) {
        for (View window : windows()) {
            if (!withText(window, text).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the first shown view with the text: its nearest ancestor that takes taps, or its list row. */
    protected void click(String text) {
        for (View window : windows()) {
            ArrayList<View> views = withText(window, text);
            if (!views.isEmpty()) {
                View view = views.get(0);
                while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
                    view = (View) view.getParent();
                }
                if (!view.hasOnClickListeners() && view.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) view.getParent();
                    int position = list.getPositionForView(view);
                    if (list.getAdapter().isEnabled(position)) {
                        list.performItemClick(view, position, 0);
                    }
                } else {
                    view.performClick();
                }
                settle();
                return;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    /** The views of the type under root, in tree order. */
    protected static <T extends View> ArrayList<T> views(View root, Class<T> type) {
        ArrayList<T> views = new ArrayList<>();
        if (type.isInstance(root)) {
            views.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return views;
    }

    /** The first list or grid under root, or null. */
    protected static AbsListView list(View root) {
        ArrayList<AbsListView> lists = views(root, AbsListView.class);
        return lists.isEmpty() ? null : lists.get(0);
    }

    /**
     * Taps the item at the position of the first list or grid in the topmost window with one; as a
     * touch does, only an enabled item.
     */
    protected void clickItem(int position) {
        for (View window : windows()) {
            AbsListView list = list(window);
            if (list != null) {
                if (list.getAdapter().isEnabled(position)) {
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
                }
                settle();
                return;
            }
        }
        throw new AssertionError("no list");
    }

    /** Saves a picture of the view to target/<name>.png. */
    protected static void picture(View view, String name) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
