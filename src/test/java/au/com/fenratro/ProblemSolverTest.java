/*
 * Exercises the Problem Solver list, whose first row is a header holding two filter spinners and
 * whose other rows are Solution items. solutions() reads the names from position 1 on, so its
 * string shows exactly which solutions the current filters leave. The second test follows a
 * solution to its detail, its Add to My List button and a relevant product.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import au.com.fenratro.library.fragments.SolutionListFragment;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.Solution;

import java.util.ArrayList;

import org.junit.Test;

public class ProblemSolverTest extends AppRunner {

    /**
     * Starts at 1 to skip the header; returns the names each followed by ";", or "" when nothing
     * matches.
     */
    private String solutions() {
        StringBuilder names = new StringBuilder();
        ListAdapter adapter = ((ListView) list(screen().getView())).getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            names.append(((Solution) adapter.getItem(i)).name).append(";");
        }
        return names.toString();
    }

    /**
     * Each change is settled before reading, so the filtered adapter is in place.
     */
    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        settle();
    }

    @Test
    public void theSpinnersFilterTheSolutions() {
        start();
        openSection("Problem Solver");
        assertEquals("Grey decking;Mould on fences;Peeling finish;", solutions());
        ArrayList<Spinner> spinners = views(screen().getView(), Spinner.class);
        assertEquals("- Any -", spinners.get(0).getSelectedItem());
        assertEquals("- Any -", spinners.get(1).getSelectedItem());

        // Trace: the second spinner at 1 keeps two solutions; adding the first at 1 keeps one;
        // moving the second to 3 leaves none; setting the first back to "- Any -" with the second
        // still at 3 gives Peeling finish alone.
        select(spinners.get(1), 1);
        assertEquals("Grey decking;Mould on fences;", solutions());
        select(spinners.get(0), 1);
        assertEquals("Grey decking;", solutions());
        select(spinners.get(1), 3);
        assertEquals("", solutions());
        select(spinners.get(0), 0);
        assertEquals("Peeling finish;", solutions());
    }

    @Test
    public void aSolutionShowsItsDetailAndRelevantProducts() {
        start();
        openSection("Problem Solver");
        // The header with the spinners is no solution.
        clickItem(0);
        // A tap on the header must not navigate away.
        assertTrue(screen() instanceof SolutionListFragment);

        click("Grey decking");
        assertEquals("Solution", title());
        assertTrue(shows("Sun and rain break down the timber's surface fibres, which turn grey."));
        assertTrue(shows("Clean the deck, let it dry, then apply two coats of oil."));
        assertTrue(shows("RELEVANT PRODUCTS") && shows("Deck Cleaner") && shows("Decking Oil"));

        click("Add to My List");
        assertTrue(shows("Product Added"));
        // Product 105 is then on the list with quantity 1.
        assertEquals(1, MyList.getInstance().lineWithProductID(105, null).quantity);
        click("OK");

        click("Decking Oil");
        assertEquals("Product Details", title());
        assertTrue(shows("Penetrating oil that feeds and protects exterior decks. Tinted to enhance the timber's colour."));
    }
}
