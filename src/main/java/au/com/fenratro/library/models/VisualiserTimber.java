/*
 * Serializable timber used by the visualiser, parsed from JSON with its interior/exterior class,
 * image ID, RGB hex string and a list of per-coat corrections. sRGB turns the hex string into
 * colour components.
 */
package au.com.fenratro.library.models;

import android.graphics.Color;

import au.com.fenratro.library.App;

import java.io.Serializable;
import java.util.ArrayList;

import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class VisualiserTimber implements Serializable
{
    public int id;
    public String name;
    public AppData.IntExtType intExt;
    public String imageID;
    public String rgbHexString;
    public ArrayList<VisualiserTimberCoat> coats;

    public VisualiserTimber(JsonObject o)
    {
        this.id = o.getInt("id");
        this.name = o.getString("name");
        this.intExt = AppData.stringToIntExtType(o.getString("interiorExterior"));
        this.imageID = o.getString("imageID");
        this.rgbHexString = o.getString("rgb");
        this.coats = new ArrayList<VisualiserTimberCoat>();

        for (Object obj : o.getArray("coats"))
        {
            JsonObject coat = (JsonObject)obj;
            this.coats.add(new VisualiserTimberCoat(coat));
        }
    }

    public AppData.sRGB sRGB()
    {
        // If there's no RGB string set it to black
        if (this.rgbHexString == null || this.rgbHexString.trim().length() == 0)
        {
            return new AppData.sRGB(0, 0, 0);
        }

        App.logInfo("RGB String: " + this.rgbHexString);

        // A "#" anywhere in the string skips the prefix. The prefixed string is written back to
        // the field, so later calls parse it directly.
        if (!this.rgbHexString.contains("#"))
            this.rgbHexString = "#" + this.rgbHexString;

        // For example, "FF8000" becomes "#FF8000" and yields red 255, green 128 and blue 0;
        // parseColor throws IllegalArgumentException on text it cannot read.
        int color = Color.parseColor(this.rgbHexString);
        return new AppData.sRGB(Color.red(color), Color.green(color), Color.blue(color));
    }
}
