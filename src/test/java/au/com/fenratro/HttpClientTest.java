/*
 * Calls HTTPClient directly against the stub API server and records each BitmapResultHandler
 * callback in a Result. The tests cover the catalogue refresh filling every AppData list and image
 * scaling for the two content modes. They also cover a cached image handed back at once, and the
 * error codes for an unknown image and for an unreachable server. image() issues a request and
 * blocks in waitFor until the first callback arrives, so callers can read calls.get(0).
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Looper;

import au.com.fenratro.library.http.HTTPClient;
import au.com.fenratro.library.models.AppData;

import java.util.ArrayList;
import java.util.List;

import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Error;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import org.junit.Test;

import apistub.ApiServer;

/**
 * The app's own HTTPClient against the stub API server.
 */
public class HttpClientTest extends AppRunner {

    /** What a BitmapResultHandler was called with, and on which looper. */
    static class Result extends BitmapResultHandler {
        /**
         * Each entry holds the request, the bitmap, the error and whether the call ran on the main
         * looper, in that order; tests read them by index.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void onResult(Request request, Response response, Bitmap bitmap, Error error) {
            calls.add(new Object[]{request, bitmap, error, Looper.myLooper() == Looper.getMainLooper()});
        }
    }

    /**
     * Returns only after the handler has been called at least once, so the first entry is always
     * present.
     */
    private Result image(String id, int width, int height, HTTPClient.ContentMode mode) {
        Result result = new Result();
        HTTPClient.getInstance().getImageWithId(id, new Size(width, height), mode, result, true);
        waitFor(() -> !result.calls.isEmpty());
        return result;
    }

    @Test
    public void theCatalogueFillsEveryList() {
        // Seeded with a non-null Error so that the null check below proves the completion handler
        // ran and passed no error.
        Error[] outcome = {new Error(null, 0)};
        AppData.getInstance().refreshWithCompletionHandler(error -> outcome[0] = error);
        waitFor(() -> AppData.getInstance().hasData);
        assertNull(outcome[0]);
        AppData data = AppData.getInstance();
        for (List<?> list : new List<?>[]{data.projectTypes, data.iconAttributes, data.products, data.problemTypes,
                data.timberTypes, data.colorTypes, data.solutions, data.visualiserTimbers, data.stores}) {
            assertFalse(list.isEmpty());
        }
        // These reach into nested parsed values (drawdowns, their coats and a store coordinate) to
        // check that floats and doubles survive parsing.
        assertEquals(0.125f, data.productWithId(101).drawdowns.get(2).brightnessCorrection, 1e-6);
        assertEquals(0.4f, data.productWithId(101).drawdowns.get(0).coats.get(0).multiplyOpacity, 1e-6);
        assertEquals(-37.8245, data.stores.get(0).coordinate.latitude, 1e-9);
    }

    @Test
    public void imagesComeAtTheSizeAskedOnTheMainThreadThenFromTheCache() {
        // product-101 is 120 x 160.
        Object[] fit = image("product-101", 60, 60, HTTPClient.ContentMode.ASPECT_FIT).calls.get(0);
        Bitmap bitmap = (Bitmap) fit[1];
        assertEquals(45, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        assertEquals(true, fit[3]);
        assertNotNull(fit[0]);

        // ASPECT_FILL scales by the larger ratio, 60/120 = 0.5, giving 60 × 80; the result is 60 ×
        // 40, so the overflow is cut off.
        Object[] fill = image("product-101", 60, 40, HTTPClient.ContentMode.ASPECT_FILL).calls.get(0);
        assertEquals(60, ((Bitmap) fill[1]).getWidth());
        assertEquals(40, ((Bitmap) fill[1]).getHeight());

        Result again = new Result();
        HTTPClient.getInstance().getImageWithId("product-101", new Size(60, 60), HTTPClient.ContentMode.ASPECT_FIT, again, true);
        // No waitFor here: a cached image is delivered before getImageWithId returns, with a null
        // request and the very bitmap from the first call.
        assertEquals(1, again.calls.size());
        assertNull(again.calls.get(0)[0]);
        assertSame(bitmap, again.calls.get(0)[1]);
    }

    @Test
    public void anUnknownImageGivesTheHttpStatus() {
        Object[] call = image("no-such-image", 10, 10, HTTPClient.ContentMode.ASPECT_FIT).calls.get(0);
        assertNull(call[1]);
        // An HTTP failure reports the response status as the error code.
        assertEquals(404, ((Error) call[2]).getCode());
    }

    @Test
    public void withTheServerDownTheErrorCodeIsMinusOne() throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            Object[] call = image("product-102", 10, 10, HTTPClient.ContentMode.ASPECT_FIT).calls.get(0);
            assertNull(call[1]);
            // With no server there is no status, and the code is -1.
            assertEquals(-1, ((Error) call[2]).getCode());
        } finally {
            // Restarted in finally on the same port so later tests still reach it even if an
            // assertion above fails.
            server = ApiServer.start(port, DATA);
        }
    }
}
