/*
 * Serializable per-coat record holding a coat number and integer red, green and blue corrections
 * read from JSON. VisualiserTimber builds one for each entry in its "coats" array.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class VisualiserTimberCoat implements Serializable
{
    public int coatNumber;
    public int redCorrection;
    public int greenCorrection;
    public int blueCorrection;

    public VisualiserTimberCoat() {}

    public VisualiserTimberCoat(JsonObject o)
    {
        this.coatNumber = o.getInt("coatNumber");
        this.redCorrection = o.getInt("redCorrection");
        this.greenCorrection = o.getInt("greenCorrection");
        this.blueCorrection = o.getInt("blueCorrection");
    }
}
