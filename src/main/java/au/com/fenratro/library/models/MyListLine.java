/*
 * One saved list entry, holding a product, a tint, a quantity and optional dimensions, with
 * chainable init methods and a round trip through a JSON string.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

public class MyListLine implements Serializable {
    public int productID;
    public String tintName;
    public int quantity;
    public double length;
    public double width;

    /**
     * Returns this, so a line can be built as new MyListLine().initWithProductID(...); dimensions
     * are reset to 0.
     */
    public MyListLine initWithProductID(int productID, String tintName, int quantity) {
        this.productID = productID;
        this.tintName = tintName;
        this.quantity = quantity;
        this.length = 0;
        this.width = 0;

        return this;
    }

    public MyListLine initWithProductID(int productID, String tintName, int quantity, float length, float width) {
        this.productID = productID;
        this.tintName = tintName;
        this.quantity = quantity;
        this.length = length;
        this.width = width;

        return this;
    }

    /**
     * Numbers are written as doubles, e.g. quantity 2 as 2.0, and fromJsonString reads back these
     * same keys.
     */
    public String toJsonString() {
        JsonObject json = new JsonObject();

        json.put("productId", (double)productID);
        json.put("tintName", tintName);
        json.put("quantity", (double)quantity);
        json.put("length", length);
        json.put("width", width);

        return json.toString();
    }

    public MyListLine fromJsonString(String jsonString) {
        // Null input gives null; otherwise this instance is filled and returned.
        if(jsonString == null) {
            return null;
        }
        JsonObject json = JsonObject.fromString(jsonString);

        productID = json.getInt("productId");
        tintName = json.getString("tintName");
        quantity = json.getInt("quantity");
        // Length and width are unboxed from Object, so they must come back as Double or a
        // ClassCastException is thrown.
        length = (double)json.get("length");
        width = (double)json.get("width");

        return this;
    }

    public boolean isEqualTo(MyListLine anotherLine) {
        String tintName = this.tintName != null ? this.tintName : "";
        String anotherTintname = anotherLine.tintName != null ? anotherLine.tintName : "";
        // Tint names compare case-insensitively with null treated as empty, so null and "" count
        // as the same tint.
        return productID == anotherLine.productID && (this.tintName == null && anotherLine.tintName == null || tintName.equalsIgnoreCase(anotherTintname));
    }
}
