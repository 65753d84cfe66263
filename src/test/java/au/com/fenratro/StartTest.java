package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

public class StartTest extends AppRunner {

    @Test
    public void startShowsTheProjectsWithTheCatalogue() {
        start();
        assertEquals("Projects", title());
        assertTrue(screen() instanceof IntExtFragment);
        assertTrue(shows("Interior") && shows("Exterior"));
        assertEquals(6, AppData.getInstance().products.size());
    }

    @Test
    public void eachDrawerEntryOpensItsSection() {
        start();
        Object[][] sections = {{"Visualiser", VisualiserFragment.class}, {"Problem Solver", SolutionListFragment.class},
                {"Store Locator", StoreLocatorFragment.class}, {"Calculator", CalculatorFragment.class},
                {"My List", MyListFragment.class}, {"Projects", IntExtFragment.class}};
        for (Object[] section : sections) {
            activity.onNavigationDrawerItemSelected(0, (String) section[0]);
            settle();
            assertEquals(section[0], title());
            assertEquals(section[1], screen().getClass());
        }
    }

    @Test
    public void upAndBackReturnAlongTheBackStack() {
        start();
        click("Exterior");
        assertEquals("Project Type", title());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertEquals("Projects", title());
        assertTrue(screen() instanceof IntExtFragment);

        click("Interior");
        Fragment projectTypes = screen();
        assertTrue(projectTypes instanceof ProjectTypeFragment);
        clickItem(0);
        assertEquals("Finish Type", title());
        activity.onBackPressed();
        settle();
        assertEquals("Project Type", title());
        assertEquals(projectTypes, screen());
    }
}
