package net.velbeza.android.utilities.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import au.com.fenratro.library.models.MyListLine;

import java.util.ArrayList;

import org.junit.Test;

public class JsonObjectTest {

    @Test
    public void aMyListLineSurvivesToStringAndBack() {
        // The quotes inside the tint name test that the writer escapes them and the reader
        // restores them.
        MyListLine line = new MyListLine().initWithProductID(101, "Jarrah \"red\"", 3, 2.5f, 4f);
        MyListLine read = new MyListLine().fromJsonString(line.toJsonString());
        assertEquals(101, read.productID);
        assertEquals("Jarrah \"red\"", read.tintName);
        assertEquals(3, read.quantity);
        assertEquals(2.5, read.length, 0);
        assertEquals(4.0, read.width, 0);
    }

    @Test
    public void numbersParseAsIntegerOrDouble() {
        JsonObject object = JsonObject.fromString("{\"a\":[3,-3.5,1e3,12345678901,true,null,\"x\\u0041\"],\"b\":{}}");
        ArrayList<Object> values = new ArrayList<>();
        for (Object value : object.getArray("a")) {
            values.add(value);
        }
        assertEquals(Integer.valueOf(3), values.get(0));
        assertEquals(Double.valueOf(-3.5), values.get(1));
        assertEquals(Double.valueOf(1000), values.get(2));
        // 12345678901 is larger than Integer.MAX_VALUE, so it becomes a Double.
        assertEquals(Double.valueOf(12345678901.0), values.get(3));
        assertEquals(Boolean.TRUE, values.get(4));
        assertNull(values.get(5));
        assertEquals("xA", values.get(6));
        assertNull(object.getString("missing"));
        assertEquals("{}", object.get("b").toString());
    }

    @Test
    public void textThatIsNotAnObjectThrows() {
        // The cases are markup, an array at the top level, an unclosed object, a missing colon and
        // text after the object.
        for (String text : new String[]{"<html>", "[1]", "{\"a\":1", "{\"a\" 1}", "{\"a\":1} x"}) {
            try {
                JsonObject.fromString(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
