/*
 * Starts the app against the stub server and checks the first screen, the drawer and the drawer's
 * footer. home() sends an android.R.id.home menu item through onMenuItemSelected, as the action
 * bar's button would, and settles before returning. The footer tests read the URL of each started
 * view intent. The About link switches to its NZ address when the network country is NZ, or, when
 * that is empty, when the locale is.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import au.com.fenratro.library.fragments.CalculatorFragment;
import au.com.fenratro.library.fragments.IntExtFragment;
import au.com.fenratro.library.fragments.MyListFragment;
import au.com.fenratro.library.fragments.ProjectTypeFragment;
import au.com.fenratro.library.fragments.SolutionListFragment;
import au.com.fenratro.library.fragments.StoreLocatorFragment;
import au.com.fenratro.library.fragments.VisualiserFragment;
import au.com.fenratro.library.models.AppData;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import utils.Config;

public class StartTest extends AppRunner {

    /** Taps the action bar's home button. */
    private void home() {
        // Robolectric's RoboMenuItem carries the home id the way a real tap on the button would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        settle();
    }

    @Test
    public void startShowsTheProjectsWithTheCatalogue() {
        start();
        assertEquals("Projects", title());
        assertTrue(screen() instanceof IntExtFragment);
        assertTrue(shows("Interior") && shows("Exterior"));
        // Six products come from the stub server's catalogue.
        assertEquals(6, AppData.getInstance().products.size());
        // Without a display cutout the drawer's header keeps its own background.
        assertNull(activity.findViewById(R.id.headerView).getBackground());
    }

    @Test
    public void eachDrawerEntryOpensItsSection() {
        start();
        Object[][] sections = {{"Visualiser", VisualiserFragment.class}, {"Problem Solver", SolutionListFragment.class},
                {"Store Locator", StoreLocatorFragment.class}, {"Calculator", CalculatorFragment.class},
                {"My List", MyListFragment.class}, {"Projects", IntExtFragment.class}};
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Each entry must open exactly its own fragment class, compared by class rather than with
        // instanceof.
        for (Object[] section : sections) {
            openSection((String) section[0]);
            assertEquals(section[1], screen().getClass());
            // Sections show the drawer toggle.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // From a top-level section the home button opens the drawer instead of going back.
            home();
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void upAndBackReturnAlongTheBackStack() {
        start();
        click("Exterior");
        assertEquals("Project Type", title());
        // From a screen reached by a tap, home goes back to Projects.
        home();
        assertEquals("Projects", title());
        assertTrue(screen() instanceof IntExtFragment);

        click("Interior");
        Fragment projectTypes = screen();
        assertTrue(projectTypes instanceof ProjectTypeFragment);
        clickItem(0);
        assertEquals("Finish Type", title());
        // Back returns to the Project Type screen.
        activity.onBackPressed();
        settle();
        assertEquals("Project Type", title());
        // The same fragment instance is shown again, not a new one.
        assertEquals(projectTypes, screen());
    }

    @Test
    public void theDrawerFooterLinksOpenTheirPages() {
        start();
        ViewGroup footer = activity.findViewById(R.id.footerView);
        String[] urls = {Config.BRAND_FACEBOOK_URL, Config.BRAND_YOUTUBE_URL, Config.BRAND_ABOUT_URL, Config.BRAND_CONTACT_URL,
                Config.BRAND_TWITTER_URL, Config.BRAND_INSTAGRAM_URL, Config.BRAND_SUBSCRIBE_URL};
        // There is one footer child per URL, in the order listed.
        assertEquals(urls.length, footer.getChildCount());
        for (int i = 0; i < urls.length; i++) {
            footer.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
        // With the network country set to "nz", the third child, About, opens the NZ address.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("nz");
        footer.getChildAt(2).performClick();
        assertEquals(Config.BRAND_ABOUT_URL_NZ, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "+en-rNZ")
    public void withoutAMobileNetworkTheLocaleGivesTheCountry() {
        start();
        // An empty network country leaves the en-NZ locale set for this test to give the country.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        ((ViewGroup) activity.findViewById(R.id.footerView)).getChildAt(2).performClick();
        assertEquals(Config.BRAND_ABOUT_URL_NZ, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
