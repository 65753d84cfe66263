/*
 * Serializable project type with an id, a name and an interior/exterior class parsed from the
 * "interiorExterior" string through AppData.stringToIntExtType.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class ProjectType implements Serializable
{
    public int id;
    public String name;
    public AppData.IntExtType intExtType;

    public ProjectType(JsonObject o)
    {
        this.id = o.getInt("id");
        this.name = o.getString("name");
        this.intExtType = AppData.stringToIntExtType(o.getString("interiorExterior"));
    }
}
