/*
 * Walks from the Projects screen to a Product Details screen in four taps and checks what it shows
 * and where its buttons lead. These are the essentials list, the tint or colour picker that feeds
 * the calculator, and direct adding for a product with neither. openProduct() dismisses a "See the
 * effect!" prompt when it appears. It starts the app only if no activity exists yet, so a test may
 * alter AppData first. One test builds a ResizingGridView on its own to check that row heights
 * follow the cells each row currently holds.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;

import au.com.fenratro.library.fragments.MyListFragment;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;
import au.com.fenratro.library.views.ResizingGridView;
import au.com.fenratro.library.views.SquareView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductDetailTest extends AppRunner {

    /**
     * Taps a side, a project type, a finish and a product name, in that order; each must be on
     * screen when tapped.
     */
    private void openProduct(String side, String project, String finish, String name) {
        if (activity == null) {
            start();
        }
        click(side);
        click(project);
        click(finish);
        click(name);
        assertEquals("Product Details", title());
        if (shows("See the effect!")) {
            click("OK");
        }
    }

    /**
     * Returns null when the list has no line for that product and tint.
     */
    private static MyListLine line(int productID, String tintName) {
        return MyList.getInstance().lineWithProductID(productID, tintName);
    }

    @Test
    public void theDetailShowsTheProductAndItsEssentials() {
        start();
        // A related product the catalogue lacks is left out.
        AppData.getInstance().productWithId(101).relatedProductIDs.add(0, 999);
        openProduct("Exterior", "Decking", "Enhance your natural timber", "Decking Oil");
        assertTrue(shows("Penetrating oil that feeds and protects exterior decks. Tinted to enhance the timber's colour."));
        assertTrue(shows("Coverage") && shows("12 m² per litre") && shows("Dry time") && shows("4 hours"));
        View detail = screen().getView();
        // The product's image (120 x 160) is fitted into its view.
        ImageView image = views(detail, ImageView.class).get(0);
        // Waits for the downloaded bitmap to arrive scaled to the view's height.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == image.getHeight());
        // The width follows the 120:160 ratio; for a 200-pixel-high view that is 150.
        assertEquals(Math.round(image.getHeight() * 120 / 160f), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Two entries are listed; the unknown ID added in front is not among them.
        assertEquals(2, list(detail).getCount());

        click("Project Essentials");
        // Project Essentials scrolls the detail down to the list rather than opening a screen.
        assertTrue(((ScrollView) detail).getScrollY() > 0);
        click("Deck Cleaner");
        assertEquals("Product Details", title());
        assertTrue(shows("Removes grey weathered fibres before oiling. Use before the first coat."));
        // The related product's detail has no essentials section.
        assertFalse(shows("Project Essentials"));
    }

    @Test
    public void theTintStepLeadsToTheCalculatorWhichAddsTheLitres() {
        openProduct("Exterior", "Decking", "Enhance your natural timber", "Decking Oil");
        click("Amount Needed");
        assertTrue(shows("Step 1 - Select Tint"));
        // The picker appears in a separate window; its list is the tint grid.
        GridView tints = (GridView) list(windows().get(0));
        ListAdapter adapter = tints.getAdapter();
        // "No tint", three tints, then the disclaimer's row, which is no item.
        assertEquals(6, adapter.getCount());
        // Position 4 is the disclaimer: disabled and without an item, so it cannot be picked.
        assertFalse(adapter.isEnabled(4));
        assertNull(adapter.getItem(4));
        assertTrue(shows("Colours shown are as close as possible to actual colours. Colours will vary when viewing colours on your screen and on different types of timbers. We recommend that you test your colour selection at home prior to full application."));

        click("Jarrah");
        assertTrue(shows("Step 2 - Amount Need"));
        // The "No tint" entry is the grid's, not the catalogue's.
        assertEquals(3, AppData.getInstance().productWithId(101).drawdowns.size());
        assertEquals("NATURAL", AppData.getInstance().productWithId(101).drawdowns.get(0).tintName);
        assertTrue(shows("Jarrah"));
        click("Add to My List");
        assertTrue(shows("Product Added"));
        // 3 x 4 m, two coats at 12 m² per litre.
        assertEquals(2, line(101, "Jarrah").quantity);

        // Show List, on the Product Added prompt, opens My List.
        click("Show List");
        assertEquals("My List", title());
        assertTrue(screen() instanceof MyListFragment);
    }

    @Test
    public void theColourStepLeadsToTheCalculator() {
        openProduct("Exterior", "Decking", "Change the look of your timber", "Exterior Stain");
        click("Amount Needed");
        assertTrue(shows("Step 1 - Select Colour"));
        // A cell that showed the "No colour" option, reused for a colour, has its icon at full width.
        ListAdapter swatches = list(windows().get(0)).getAdapter();
        // getView is given the position-0 view as its recycled view, as a list does when
        // scrolling.
        View cell = swatches.getView(1, swatches.getView(0, null, null), null);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, views(cell, SquareView.class).get(0).getLayoutParams().width);
        click("Redwood");
        // The stain's coverage, 10 m² per litre, replaces the default.
        assertTrue(shows("At 10m² per litre"));
        click("Add to My List");
        assertTrue(shows("Product Added"));
        assertEquals(2, line(102, "Redwood").quantity);
    }

    @Test
    public void gridRowsTakeTheHeightOfTheirOwnCellsAfterScrolling() {
        // Only the first name has three lines, so the first row is taller than the rest.
        String[] names = new String[40];
        for (int i = 0; i < names.length; i++) {
            names[i] = i == 0 ? "Tint\nof three\nlines" : "Tint " + i;
        }
        ResizingGridView grid = new ResizingGridView(Robolectric.buildActivity(Activity.class).setup().get());
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(grid.getContext(), android.R.layout.simple_list_item_1, names));
        ((Activity) grid.getContext()).setContentView(grid, new ViewGroup.LayoutParams(360, 400));
        settle();
        // The second cell is raised to the first one's height.
        int tall = grid.getChildAt(1).getHeight();
        int low = grid.getChildAt(2).getHeight();
        assertTrue(tall > low);

        // Its view, reused for a cell of one line, is as low as that line.
        grid.scrollListBy(3 * tall);
        settle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(low, grid.getChildAt(i).getHeight());
        }
    }

    @Test
    public void coloursCanBeBrowsed() {
        openProduct("Exterior", "Decking", "Change the look of your timber", "Exterior Stain");
        click("Colour Options");
        assertTrue(shows("Charcoal") && shows("Redwood") && shows("Forest"));
        click("Forest");
        assertTrue(shows("Colour Options"));
        // Browsing a colour adds nothing to the list.
        assertNull(line(102, "Forest"));
    }

    @Test
    public void aProductWithoutColoursGoesStraightToTheCalculator() {
        openProduct("Interior", "Floors", "Enhance your natural timber", "Floor Clear");
        click("Amount Needed");
        // The product's coverage and coat range, 2 to 3.
        assertTrue(shows("At 14m² per litre") && shows("2 litres"));
        Spinner coats = views(windows().get(0), Spinner.class).get(0);
        assertEquals(2, coats.getCount());
        // Position 0 holds the lower coat count.
        assertEquals(2, coats.getItemAtPosition(0));
        click("Add to My List");
        assertTrue(shows("Product Added"));
        assertEquals(2, line(103, null).quantity);
    }

    @Test
    public void aPlainProductIsAddedDirectlyAndAgainUpdatesTheQuantity() {
        openProduct("Exterior", "Decking", "Enhance your natural timber", "Deck Cleaner");
        click("Add to My List");
        assertTrue(shows("Product Added"));
        click("OK");
        assertEquals(1, line(105, null).quantity);

        click("Add to My List");
        // A second add of the same product asks before changing it; Yes raises the quantity by
        // one, from 1 to 2.
        assertTrue(shows("Product already on list"));
        click("Yes");
        assertTrue(shows("Quantity updated"));
        assertEquals(2, line(105, null).quantity);
    }
}
