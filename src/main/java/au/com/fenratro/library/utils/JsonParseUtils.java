package au.com.fenratro.library.utils;

import java.util.ArrayList;

import net.velbeza.android.utilities.json.JsonArray;

public class JsonParseUtils {


    /**
     * Converts a JsonArray to an Integer array list, accepting numbers parsed either as Integer or as Double
     */
    public static ArrayList<Integer> jsonArrayToIntArray(JsonArray jsonArray) {
        ArrayList<Integer> output = new ArrayList<Integer>();

        // Doubles are cut toward zero (2.9 becomes 2, -2.9 becomes -2). Any other element, such as
        // null or a string, is skipped without notice, so the result can be shorter than the
        // input.
        for (Object jsonObject : jsonArray) {
            if (jsonObject instanceof Integer) {
                output.add((Integer)jsonObject);
            } else if (jsonObject instanceof Double) {
                output.add(((Double)jsonObject).intValue());
            }
        }

        return output;
    }

}
