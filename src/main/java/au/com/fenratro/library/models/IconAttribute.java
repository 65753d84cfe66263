/*
 * Serializable entry holding an id, a name, a value and the id of its image, read from a JSON
 * object and found by id through AppData.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

public class IconAttribute implements Serializable {
    public int id;
    public String name;
    public String value;
    public String imageID;

    public IconAttribute(JsonObject object) {
        id = object.getInt("id");
        name = object.getString("name");
        value = object.getString("value");
        imageID = object.getString("imageID");
    }
}
