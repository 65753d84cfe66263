/*
 * Serializable id and name pair read from JSON; Solution.containsTimberType matches timber types
 * by this id.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class TimberType implements Serializable
{
    public int id;
    public String name;

    public TimberType(JsonObject o)
    {
        this.id = o.getInt("id");
        this.name = o.getString("name");
    }
}
