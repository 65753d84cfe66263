/*
 * Shared, persisted list of product lines, loaded from SettingsManager when the class is first
 * used. Every change writes the list back through setMyList and logs an analytics event labelled
 * with the product's name from AppData. Each line's product ID must therefore be present in
 * AppData's loaded products.
 */
package au.com.fenratro.library.models;

import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.SettingsManager;

import java.io.Serializable;
import java.util.ArrayList;

public class MyList implements Serializable {
    private static final MyList INSTANCE = new MyList();
    public ArrayList<MyListLine> _lines = new ArrayList<>();

    private MyList() {
        ArrayList<MyListLine> list = SettingsManager.getInstance().getMyList();

        if(list != null) {
            _lines = list;
        }
    }

    public static MyList getInstance() {
        return INSTANCE;
    }

    public void addOrUpdateLine(MyListLine line) {
        for(MyListLine myListLine : _lines) {
            // Lines match on product ID and on tint name ignoring case, with null treated as
            // empty. Only the quantity is copied over; length and width stay as they were.
            if(myListLine.isEqualTo(line)) {
                myListLine.quantity = line.quantity;
                AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.MY_LIST, "Updated quantity", AppData.getInstance().productWithId(line.productID).name);
                SettingsManager.getInstance().setMyList();
                return;
            }
        }

        _lines.add(line);
        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.MY_LIST, "Added product", AppData.getInstance().productWithId(line.productID).name);
        SettingsManager.getInstance().setMyList();
    }

    public void removeLines(ArrayList<MyListLine> lines) {
        // MyListLine does not override equals, so removeAll drops only the very instances held
        // here, not copies that look equal.
        _lines.removeAll(lines);
        SettingsManager.getInstance().setMyList();
        for(MyListLine line : lines) {
            AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.MY_LIST, "Removed product", AppData.getInstance().productWithId(line.productID).name);
        }
    }

    public MyListLine lineWithProductID(int productID, String colourName) {
        for(MyListLine line : _lines) {
            String myListLineTintName = line.tintName != null ? line.tintName : "";
            String tintName = colourName != null ? colourName : "";
            // Uses the same rule as isEqualTo: for product 5, a null colour matches a line whose
            // tint is null or empty, and "white" matches "WHITE".
            if(line.productID == productID && (line.tintName == null && colourName == null || myListLineTintName.equalsIgnoreCase(tintName))) {
                return line;
            }
        }

        return null;
    }
}
