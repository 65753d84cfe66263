/*
 * Drives the Calculator section through the running app. Choosing a product and a tint sets the
 * coverage and the coat choices. The two size fields and the coats spinner then give the litres
 * shown. Adding puts a line in the shared MyList singleton, and the length entered is kept in
 * SettingsManager and shown again when the section is reopened.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.models.MyList;

import java.util.ArrayList;

import org.junit.Test;

public class CalculatorTest extends AppRunner {

    @Test
    public void withoutAProductNothingIsAdded() {
        start();
        openSection("Calculator");
        // With no product chosen the coverage shown is 8 m² per litre; the chosen product replaces
        // it later.
        assertTrue(shows("Select Product") && shows("At 8m² per litre"));
        click("Add to My List");
        assertTrue(shows("You must select a product first"));
        // The refusal must leave the shared list untouched.
        assertTrue(MyList.getInstance()._lines.isEmpty());
    }

    @Test
    public void aChosenProductGivesTheLitresAndTheDimensionsAreKept() {
        start();
        openSection("Calculator");
        click("Select Product");
        assertTrue(shows("Choose Product"));
        // The chooser lists only some products: Deck Cleaner is absent.
        assertTrue(shows("Floor Clear") && !shows("Deck Cleaner"));
        click("Decking Oil");
        assertTrue(shows("Choose Tint"));
        click("merbau");

        assertTrue(shows("Decking Oil") && shows("merbau") && shows("At 12m² per litre"));
        Spinner coats = views(screen().getView(), Spinner.class).get(0);
        assertEquals(2, coats.getCount());
        // The spinner offers two coat counts and starts on 2.
        assertEquals(2, coats.getSelectedItem());
        ArrayList<EditText> fields = views(screen().getView(), EditText.class);
        fields.get(0).setText("5");
        fields.get(1).setText("2.5");
        settle();
        // 5 × 2.5 m gives 12.5 m²; two coats at 12 m² per litre need about 2.08 litres, shown as
        // 3.
        assertTrue(shows("12.5 m² = ") && shows("3 litres"));
        coats.setSelection(1);
        settle();
        // Position 1 is three coats: 12.5 × 3 / 12 = 3.125 litres, shown as 4.
        assertTrue(shows("4 litres"));

        click("Add to My List");
        assertTrue(shows("Product Added"));
        // The list takes the product's minimum coats: 5 x 2.5 m, two coats at 12 m² per litre.
        assertEquals(3, MyList.getInstance().lineWithProductID(101, "merbau").quantity);
        click("OK");

        // Adding stores the length entered in the settings.
        assertEquals(5f, SettingsManager.getInstance().getCalculatorLength(), 0);
        // Leaving for My List and coming back must refill both fields from the stored values.
        openSection("My List");
        openSection("Calculator");
        fields = views(screen().getView(), EditText.class);
        assertEquals("5", fields.get(0).getText().toString());
        assertEquals("2.5", fields.get(1).getText().toString());
    }
}
