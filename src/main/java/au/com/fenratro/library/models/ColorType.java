/*
 * Serializable id and name pair read from a JSON object; AppData looks entries up by id.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

public class ColorType implements Serializable {
    public int id;
    public String name;

    public ColorType(JsonObject object) {
        id = object.getInt("id");
        name = object.getString("name");
    }
}
