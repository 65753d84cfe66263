package net.velbeza.android.utilities.json;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A JSON array. Its elements are JsonObject, JsonArray, String, Integer, Double, Boolean or null.
 */
public class JsonArray implements Iterable<Object> {
    final ArrayList<Object> values = new ArrayList<>();

    @Override
    public Iterator<Object> iterator() {
        return values.iterator();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            JsonObject.write(builder, values.get(i));
        }
        return builder.append(']').toString();
    }
}
