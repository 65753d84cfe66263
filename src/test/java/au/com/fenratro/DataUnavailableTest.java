/*
 * Starts the app while the stub API server is stopped and checks that a Data Unavailable prompt
 * appears, with no fragment shown and no products loaded. It then restarts the server on the same
 * port and checks that Try Again loads the catalogue and opens the Projects screen.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.fragments.IntExtFragment;
import au.com.fenratro.library.models.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.ApiServer;

public class DataUnavailableTest extends AppRunner {

    @Test
    public void withTheServerDownTryAgainLoadsOnceItIsUp() throws Exception {
        int port = server.getAddress().getPort();
        // The port is kept so the server can come back at the address the app already uses.
        server.stop(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows("Data Unavailable"));
        settle();
        assertNull(screen());
        assertTrue(AppData.getInstance().products.isEmpty());

        server = ApiServer.start(port, DATA);
        click("Try Again");
        waitFor(() -> screen() != null);
        assertTrue(screen() instanceof IntExtFragment);
        assertEquals("Projects", title());
        assertEquals(6, AppData.getInstance().products.size());
    }
}
