/*
 * Serializable id and name pair, read by its constructor from a JSON object's "id" and "name"
 * keys.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class ProblemType implements Serializable
{
    public int id;
    public String name;

    public ProblemType(JsonObject o)
    {
        this.id = o.getInt("id");
        this.name = o.getString("name");
    }
}
