/*
 * Serializable product model built from one JSON object. It holds scalar details, ID lists that
 * link it to project types, colour types, icon attributes and related products, and nested text
 * attributes, swatches and drawdowns. Its membership tests scan those ID lists linearly.
 * getInternalExternal looks each project type up through the shared AppData instance to classify
 * the product as interior, exterior or both. Images are fetched through the shared HTTPClient
 * using the stored image ID.
 */
package au.com.fenratro.library.models;

import au.com.fenratro.library.http.HTTPClient;
import au.com.fenratro.library.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;

import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class Product implements Serializable
{
    public int id;
    public String name;
    public AppData.BrandType brand;
    public int coverage;
    public String productDescription;
    public String imageID;
    public boolean isCalculable;
    public boolean isVisualisable;

    public String listingAttributes;
    public String listingDescription;
    public int maxCoats;
    public int minCoats;
    public int priority;

    /**
     * The constructor fills this list by appending, as it does swatches and drawdowns; each array
     * element must be a JSON object or the cast throws ClassCastException.
     */
    public ArrayList<TextAttribute> textAttributes = new ArrayList<TextAttribute>();
    public ArrayList<Swatch> swatches = new ArrayList<Swatch>();
    public ArrayList<Drawdown> drawdowns = new ArrayList<Drawdown>();
    public ArrayList<Integer> iconAttributeIDs;
    /**
     * The constructor replaces this initial list with the parsed "relatedProducts" array, and does
     * the same for suitableForProjectTypes below.
     */
    public ArrayList<Integer> relatedProductIDs = new ArrayList<Integer>();
    public ArrayList<Integer> projectTypeIDs;
    public ArrayList<Integer> colorTypeIDs;

    public ArrayList<Integer> suitableForProjectTypes = new ArrayList<Integer>();

    public Product(JsonObject o)
    {
        this.id = o.getInt("id");
        this.name = o.getString("name");
        this.brand = AppData.stringToBrandType(o.getString("brand"));
        this.coverage = o.getInt("coverage");
        this.productDescription = o.getString("description");
        this.imageID = o.getString("imageID");
        this.isCalculable = o.getBoolean("isCalculable");
        this.isVisualisable = o.getBoolean("isVisualisable");

        this.listingAttributes = o.getString("listingAttributes");
        this.listingDescription = o.getString("listingDescription");
        this.maxCoats = o.getInt("maxCoats");
        this.minCoats = o.getInt("minCoats");
        this.priority = o.getInt("priority");
        this.iconAttributeIDs = JsonParseUtils.jsonArrayToIntArray(o.getArray("iconAttributes"));
        this.projectTypeIDs = JsonParseUtils.jsonArrayToIntArray(o.getArray("projectTypes"));
        this.colorTypeIDs = JsonParseUtils.jsonArrayToIntArray(o.getArray("colourTypes"));
        this.relatedProductIDs = JsonParseUtils.jsonArrayToIntArray(o.getArray("relatedProducts"));
        this.suitableForProjectTypes = JsonParseUtils.jsonArrayToIntArray(o.getArray("suitableForProjectTypes"));
        
        for (Object obj : o.getArray("textAttributes"))
            this.textAttributes.add(new TextAttribute((JsonObject)obj));
        for (Object obj : o.getArray("swatches"))
        	this.swatches.add(new Swatch((JsonObject)obj));
        for (Object obj : o.getArray("drawdowns"))
            this.drawdowns.add(new Drawdown((JsonObject)obj));
    }

    /**
     * True when projectTypeId appears in suitableForProjectTypes, which is a separate list from
     * the projectTypeIDs that containsProjectType checks.
     */
    public boolean isSuitableForProject(int projectTypeId)
    {
        for (int i : suitableForProjectTypes)
        {
            if (i == projectTypeId)
                return true;
        }
        return false;
    }
    
    public void downloadImageAtSize(Size size, BitmapResultHandler handler)
    {
        HTTPClient.getInstance().getImageWithId(imageID, size, handler, true);
    }

    /**
     * Linear scan comparing type.id with each entry of projectTypeIDs; an empty list gives false.
     */
    public boolean containsProjectType(ProjectType type)
    {
        for (int ptid : projectTypeIDs)
            if (ptid == type.id) return true;

        return false;
    }

    public boolean containsColorType(ColorType type)
    {
        for (int ctid : colorTypeIDs)
            if (ctid == type.id) return true;

        return false;
    }

    public AppData.IntExtType getInternalExternal()
    {
        boolean hasInternal = false;
        boolean hasExternal = false;

        // Each ID is resolved through AppData, and only INTERIOR and EXTERIOR set a flag; other
        // types are ignored here.
        for (int i = 0; i < projectTypeIDs.size(); i++)
        {
            ProjectType pt = AppData.getInstance().projectTypeWithID(projectTypeIDs.get(i));

            if (pt.intExtType == AppData.IntExtType.INTERIOR)
                hasInternal = true;
            else if (pt.intExtType == AppData.IntExtType.EXTERIOR)
                hasExternal = true;
        }

        // Both flags give ALL; otherwise the first project type decides. So [exterior, exterior]
        // gives EXTERIOR, [ALL, interior] gives ALL, and an empty list gives ALL.
        if (hasInternal && hasExternal)
            return AppData.IntExtType.ALL;
        else if (projectTypeIDs.size() > 0)
            return AppData.getInstance().projectTypeWithID(projectTypeIDs.get(0)).intExtType;
        else
            return AppData.IntExtType.ALL;
    }
}
