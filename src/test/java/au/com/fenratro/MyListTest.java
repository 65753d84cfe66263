/*
 * Runs the My List screen against a list reset before each test to two lines: product 101 tinted
 * Jarrah with quantity 2, and product 105 untinted with quantity 1. The tests edit a quantity,
 * delete lines through multi-selection, add a product through the chooser and share the list. They
 * check both the MyList singleton and the copy SettingsManager keeps for the next start.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyListTest extends AppRunner {

    @Before
    public void twoLines() {
        start();
        MyList myList = MyList.getInstance();
        // A copy of the lines is handed to removeLines, so every existing line goes, whatever
        // earlier tests left in the singleton.
        myList.removeLines(new ArrayList<>(myList._lines));
        myList.addOrUpdateLine(new MyListLine().initWithProductID(101, "Jarrah", 2));
        myList.addOrUpdateLine(new MyListLine().initWithProductID(105, null, 1));
        openSection("My List");
    }


    @Test
    public void theLinesShowAndAQuantityCanBeEdited() {
        assertTrue(shows("Decking Oil") && shows("Jarrah") && shows("Litres required"));
        assertTrue(shows("Deck Cleaner") && shows("Quantity"));
        // The first view showing "2" is the Jarrah line's quantity field.
        EditText litres = (EditText) withText(activity.getWindow().getDecorView(), "2").get(0);
        litres.setText("7");
        settle();
        // The edit reaches the model without any save action.
        assertEquals(7, MyList.getInstance().lineWithProductID(101, "Jarrah").quantity);
        // What the next start reads.
        assertEquals(7, SettingsManager.getInstance().getMyList().stream().filter(line -> line.productID == 101).findFirst().get().quantity);

        click("Deck Cleaner");
        assertEquals("Product Details", title());
        assertTrue(shows("Removes grey weathered fibres before oiling. Use before the first coat."));
    }

    @Test
    public void selectedLinesAreDeletedForGood() {
        // The text view itself is not long-clickable, so this climbs to the row that is.
        View row = withText(activity.getWindow().getDecorView(), "Decking Oil").get(0);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        settle();
        // The long press selects its row; a plain tap on another row then adds that row to the
        // selection.
        assertTrue(shows("1 item selected"));
        click("Deck Cleaner");
        assertTrue(shows("2 items selected"));
        click("Delete");
        // Deleting clears both lines from the model and the screen and reports the count in a
        // toast.
        assertEquals("2 items removed", ShadowToast.getTextOfLatestToast());
        assertTrue(MyList.getInstance()._lines.isEmpty());
        assertTrue(withText(activity.getWindow().getDecorView(), "Deck Cleaner").isEmpty());
        // What the next start reads.
        assertNull(SettingsManager.getInstance().getMyList());
    }

    @Test
    public void aNewProductIsAddedThroughTheChooser() {
        click("Add New Product");
        assertTrue(shows("Choose Product"));
        click("Floor Clear");
        click("Add to My List");
        assertTrue(shows("Product Added"));
        click("OK");
        assertTrue(shows("Floor Clear"));
        // Floor Clear arrives untinted with quantity 2.
        assertEquals(2, MyList.getInstance().lineWithProductID(103, null).quantity);
    }

    @Test
    public void theListIsSharedAsText() {
        click("Share");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Each line appears as its name on one line followed by its quantity on the next; if this
        // fails, the message shows the whole text.
        assertTrue(text, text.contains("\nDecking Oil\n2 litres") && text.contains("\nDeck Cleaner\n1 "));
    }
}
