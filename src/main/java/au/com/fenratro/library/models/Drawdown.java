/*
 * Serializable tint record with its list of Coat settings, parsed from JSON, which can report its
 * colour as separate channels.
 */
package au.com.fenratro.library.models;

import android.graphics.Color;

import au.com.fenratro.library.App;

import java.io.Serializable;
import java.util.ArrayList;

import net.velbeza.android.utilities.json.JsonObject;

public class Drawdown implements Serializable {
    public int ID;

    public String tintName;
    public String rgbHexString;
    public float brightnessCorrection;

    public ArrayList<Coat> coats = new ArrayList<>();

    public Drawdown() {

    }

    public Drawdown(JsonObject object) {
        ID = object.getInt("id");
        tintName = object.getString("tintName");
        rgbHexString = object.getString("rgb");

        // The correction arrives as a numeric string percentage, e.g. "12.5" gives 0.125. A
        // missing value throws NullPointerException and a non-numeric one throws
        // NumberFormatException.
        brightnessCorrection = Float.parseFloat(object.getString("brightnessCorrection")) / 100;

        for(Object o : object.getArray("coats")) {
            coats.add(new Coat((JsonObject) o));
        }
    }

    public AppData.sRGB sRGB() {
        // An empty or missing colour falls back to black.
        if(rgbHexString == null || rgbHexString.trim().length() == 0) {
            return new AppData.sRGB(0,0,0);
        }
        App.logInfo("RGB String: " + rgbHexString);

        // A missing "#" is added and written back to the field, e.g. FF8000 becomes #FF8000 and
        // yields 255, 128, 0. Color.parseColor throws IllegalArgumentException for text it cannot
        // parse.
        if(!rgbHexString.contains("#")) {
            rgbHexString = "#" + rgbHexString;
        }

        int color = Color.parseColor(rgbHexString);
        return new AppData.sRGB(Color.red(color), Color.green(color), Color.blue(color));
    }
}
