/*
 * Follows the Projects path (side, then project type, then finish) to the Suitable Products list.
 * names() reads that list as product names in order, with "-" for the null divider row.
 * Colour-type tabs filter the list and store the chosen filter in SettingsManager, and All clears
 * it. The interior test goes back between finishes and checks which finishes get a divider and
 * which show No matching products.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.fragments.ProductDetailFragment;
import au.com.fenratro.library.models.Product;

import org.junit.Test;

public class ProjectsTest extends AppRunner {

    private ListAdapter products() {
        return ((ListView) list(screen().getView())).getAdapter();
    }

    /** The product names of the list, with "-" for the divider. */
    private String names() {
        StringBuilder names = new StringBuilder();
        ListAdapter adapter = products();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Header rows are skipped unless they hold a Product; every row after the headers is
            // kept, so a null item there is the divider.
            if (item instanceof Product || i >= ((ListView) list(screen().getView())).getHeaderViewsCount()) {
                names.append(item == null ? "-" : ((Product) item).name).append(";");
            }
        }
        return names.toString();
    }

    @Test
    public void exteriorDeckingOilsShowTheMostSuitableFirst() {
        start();
        // A quick second tap, before the screen has changed.
        View exterior = withText(activity.getWindow().getDecorView(), "Exterior").get(0);
        // The label is not the clickable view, so this climbs to the first parent with a click
        // listener.
        while (!exterior.hasOnClickListeners()) {
            exterior = (View) exterior.getParent();
        }
        // Two clicks before settle() make a double tap; the next screen must still be the Project
        // Type list.
        exterior.performClick();
        exterior.performClick();
        settle();
        assertTrue(shows("Decking") && shows("Fences") && !shows("Floors"));
        click("Decking");
        assertEquals("Finish Type", title());
        click("Enhance your natural timber");
        assertEquals("Suitable Products", title());
        assertTrue(shows("Showing Exterior products for Decking"));
        // Products above the divider are the most suitable ones; those below it are alternatives.
        assertEquals("Decking Oil;-;Deck Cleaner;", names());
        assertTrue(shows("Most Suitable") && shows("Alternative Products"));

        click("Stains");
        assertEquals("Exterior Stain;", names());
        // The Stains tab stores colour type 2 as the filter.
        assertEquals(2, SettingsManager.getInstance().getColourTypeFilter().id);
        click("All");
        // All drops the divider and lists every product in one run.
        assertEquals("Decking Oil;Exterior Stain;Deck Cleaner;", names());
        assertNull(SettingsManager.getInstance().getColourTypeFilter());

        clickItem(1);
        assertEquals("Product Details", title());
        assertTrue(screen() instanceof ProductDetailFragment);
        assertTrue(shows("Decking Oil"));
    }

    @Test
    public void interiorFinishesMapToTheirColourTypes() {
        start();
        click("Interior");
        click("Floors");
        click("Enhance your natural timber");
        // The divider comes last with nothing after it: one suitable product and no alternatives.
        assertEquals("Floor Clear;-;", names());
        assertTrue(shows("Most Suitable"));
        assertFalse(shows("Alternative Products"));
        // Back returns to Finish Type so the next finish can be tapped.
        activity.onBackPressed();
        settle();
        click("Change the look of your timber");
        assertEquals("Interior Stain;-;", names());
        activity.onBackPressed();
        settle();
        click("Paint your timber");
        assertTrue(shows("No matching products"));
        assertFalse(shows("Most Suitable"));
    }
}
