/*
 * Serializable per-coat blend settings read from one JSON object.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

public class Coat implements Serializable {
    public int coatNumber;

    public float multiplyOpacity;
    public float luminosityOpacity;
    public float whiteOpacity;

    public int redCorrection;
    public int greenCorrection;
    public int blueCorrection;

    public Coat(JsonObject object) {
        coatNumber = object.getInt("coatNumber");
        // Opacities arrive as percentages and are stored as fractions, e.g. 75 becomes 0.75.
        multiplyOpacity = (float)(object.getDouble("multiplyOpacity") / 100);
        luminosityOpacity = (float)(object.getDouble("luminosityOpacity") / 100);
        whiteOpacity = (float)(object.getDouble("whiteOpacity") / 100);
        // Colour corrections are kept as the integers given, without scaling.
        redCorrection = object.getInt("redCorrection");
        greenCorrection = object.getInt("greenCorrection");
        blueCorrection = object.getInt("blueCorrection");
    }
}
