/*
 * Process-wide catalogue of products, project types, timbers, stores and related lookups, held in
 * public lists on one shared instance. refreshWithCompletionHandler fills the lists by handing a
 * parsed object to processJson. That object comes from the API through HTTPClient, or from the
 * bundled appdata.json asset when Config.IS_STORE_APP is set. The lookup helpers scan those lists
 * linearly, so they return nothing useful until a refresh has completed. Static helpers translate
 * the interior/exterior and brand enums to and from the strings used in the data.
 */
package au.com.fenratro.library.models;

import au.com.fenratro.library.App;
import au.com.fenratro.library.http.CompletionHandler;
import au.com.fenratro.library.http.HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.velbeza.android.utilities.http.Error;
import net.velbeza.android.utilities.http.JsonObjectResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;
import net.velbeza.android.utilities.json.JsonObject;

import utils.Config;

public class AppData {
    public enum BrandType {

        ALL,
        BRITISH_PAINTS,
        FENRATRO,
        FEAST_WATSON,
        INTERGRAIN,
    }
    public enum IntExtType {
        ALL,
        INTERIOR,
        EXTERIOR
    }
    public enum kColorType {
        ALL,
        CLEAR,
        STAIN,
        OIL,
        PAINT
    }

    private static final AppData INSTANCE = new AppData();

    public ArrayList<Product> products = new ArrayList<>();
    public ArrayList<ProjectType> projectTypes = new ArrayList<>();
    public ArrayList<IconAttribute> iconAttributes = new ArrayList<>();
    public ArrayList<ProblemType> problemTypes = new ArrayList<>();
    public ArrayList<ColorType> colorTypes = new ArrayList<>();
    public ArrayList<TimberType> timberTypes = new ArrayList<>();
    public ArrayList<Solution> solutions = new ArrayList<>();
    public ArrayList<VisualiserTimber> visualiserTimbers = new ArrayList<>();
    public ArrayList<Store> stores = new ArrayList<>();

    /**
     * Set only after a successful network refresh; the asset path leaves it unchanged.
     */
    public boolean hasData = false;

    private AppData() {

    }

    public static AppData getInstance() {
        return INSTANCE;
    }

    /**
     * Matching is exact and case-sensitive. Unknown text gives null, ALL has no string form, and a
     * null argument throws NullPointerException.
     */
    public static IntExtType stringToIntExtType(String string) {
        if(string.equals("Exterior")) {
            return IntExtType.EXTERIOR;
        } else if (string.equals("Interior")) {
            return IntExtType.INTERIOR;
        }
        return null;
    }

    /**
     * ALL and null both map to null.
     */
    public static String intExtTypeToString(IntExtType type) {
        if(type == IntExtType.EXTERIOR) {
            return "Exterior";
        } else if(type == IntExtType.INTERIOR) {
            return "Interior";
        }
        return null;
    }

    /**
     * Same contract as stringToIntExtType: exact match, null for unknown text, and
     * NullPointerException on null.
     */
    public static BrandType stringToBrandType(String string) {
        if(string.equals("BritishPaints")) {
            return BrandType.BRITISH_PAINTS;
        } else if (string.equals("Fenratro")) {
            return BrandType.FENRATRO;
        } else if (string.equals("FeastWatson")) {
            return BrandType.FEAST_WATSON;
        } else if (string.equals("Intergrain")) {
            return BrandType.INTERGRAIN;
        }
        return null;
    }

    /**
     * Inverse of stringToBrandType; ALL and null give null.
     */
    public static String brandTypeToString(BrandType type) {
        if(type == BrandType.BRITISH_PAINTS) {
            return "BritishPaints";
        } else if (type == BrandType.FENRATRO) {
            return "Fenratro";
        } else if (type == BrandType.FEAST_WATSON) {
            return "FeastWatson";
        } else if (type == BrandType.INTERGRAIN) {
            return "Intergrain";
        }
        return null;
    }

    /**
     * Plain holder for red, green and blue channels, which Drawdown.sRGB fills with values from 0
     * to 255.
     */
    public static class sRGB {
        public int r;
        public int g;
        public int b;

        public sRGB(int red, int green, int blue) {
            r = red;
            g = green;
            b = blue;
        }
    }

    public void refreshWithCompletionHandler(final CompletionHandler handler) {
        if(!Config.IS_STORE_APP) {
            // The lists are replaced only when no error came back, but the handler is called
            // either way with that error.
            HTTPClient.getInstance().appDataWithHandler(new JsonObjectResultHandler() {
                @Override
                public void onResult(Request request, Response response, JsonObject object, Error error) {
                    if (error == null) {
                        processJson(object);
                        hasData = true;
                    }
                    handler.onComplete(error);
                }
            });
        } else {
            // Bundled-data branch: the whole asset is read into memory and parsed the same way as
            // a network response.
            InputStream in = null;
            String json = null;
            try {
                in = App.CONTEXT.getAssets().open("appdata.json");
                int size = in.available();

                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                in.read(buffer);
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Parsing and the callback run only if the asset was opened; when opening fails
                // the handler is never called.
                if (in != null) {
                    processJson(JsonObject.fromString(json));
                    handler.onComplete(null);
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Each list is cleared and refilled from its own array in the order below, and the colour list
     * comes from the colourTypes key. Every array element must be a JSON object, because each is
     * cast to JsonObject before reaching its model constructor.
     */
    private void processJson(JsonObject json) {
        projectTypes.clear();
        for (Object object : json.getArray("projectTypes")) {
            projectTypes.add(new ProjectType((JsonObject) object));
        }

        iconAttributes.clear();
        for(Object object : json.getArray("iconAttributes")) {
            iconAttributes.add(new IconAttribute((JsonObject) object));
        }

        products.clear();
        for (Object object : json.getArray("products")) {
            products.add(new Product((JsonObject) object));
        }

        problemTypes.clear();
        for (Object object : json.getArray("problemTypes")) {
            problemTypes.add(new ProblemType((JsonObject) object));
        }

        timberTypes.clear();
        for (Object object : json.getArray("timberTypes")) {
            timberTypes.add(new TimberType((JsonObject) object));
        }

        colorTypes.clear();
        for (Object object : json.getArray("colourTypes")) {
            colorTypes.add(new ColorType((JsonObject) object));
        }

        solutions.clear();
        for (Object object : json.getArray("solutions")) {
            solutions.add(new Solution((JsonObject) object));
        }

        visualiserTimbers.clear();
        for (Object object : json.getArray("visualiserTimbers")) {
            visualiserTimbers.add(new VisualiserTimber((JsonObject) object));
        }

        stores.clear();
        for (Object object : json.getArray("stores")) {
            stores.add(new Store((JsonObject) object));
        }
    }

    /**
     * Matches the enum exactly, with no special case for ALL, so passing ALL returns only project
     * types tagged ALL. The result is always a new list.
     */
    public ArrayList<ProjectType> projectTypesForIntExtType(IntExtType type) {
        ArrayList<ProjectType> output = new ArrayList<>();

        for(ProjectType p : projectTypes) {
            if(p.intExtType == type) {
                output.add(p);
            }
        }

        return output;
    }

    /**
     * Linear scan that returns the first match, or null when the ID is absent; the other id
     * lookups here work the same way.
     */
    public ProjectType projectTypeWithID(int ID) {
        for(ProjectType p : projectTypes) {
            if(p.id == ID) {
                return p;
            }
        }

        return null;
    }

    public Product productWithId(int id) {
        for(Product product : products) {
            if(product.id == id) {
                return product;
            }
        }

        return null;
    }

    public IconAttribute iconAttributeWithID(int ID) {
        for(IconAttribute icon : iconAttributes) {
            if(icon.id == ID) {
                return icon;
            }
        }

        return null;
    }

    public ArrayList<VisualiserTimber> visualiserTimbersForIntExtType(IntExtType intExtType) {
        // ALL returns the live list itself, so a caller's changes to it alter AppData's data;
        // other values return a new filtered list.
        if(intExtType == IntExtType.ALL) {
            return visualiserTimbers;
        }

        ArrayList<VisualiserTimber> intExts = new ArrayList<>();
        for(VisualiserTimber vt : visualiserTimbers) {
            if(vt.intExt == intExtType) {
                intExts.add(vt);
            }
        }

        return intExts;
    }

    public VisualiserTimber visualiserTimberWithId(int id) {
        for(VisualiserTimber vt : visualiserTimbers) {
            if(vt.id == id) {
                return vt;
            }
        }

        return null;
    }

    public ColorType colorTypeWithID(int ID) {
        for(ColorType colorType : colorTypes) {
            if(colorType.id == ID) {
                return colorType;
            }
        }

        return null;
    }
}
