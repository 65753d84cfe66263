/*
 * Serializable solution model read from one JSON object. It holds description texts, an image ID
 * and three ID lists linking it to problem types, timber types and products. The contains methods
 * answer membership by linear scans of those lists, and SolutionFilter relies on them to select
 * solutions.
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
public class Solution implements Serializable
{
    public int id;
    public String name;
    public String listingDescription;
    public String problemDescription;
    public String solutionDescription;
    public String imageID;
    public ArrayList<Integer> problemTypeIDs;
    public ArrayList<Integer> timberTypeIDs;
    public ArrayList<Integer> productIDs;

    public Solution(JsonObject o)
    {
        this.id = o.getInt("id");
        this.name = o.getString("name");
        this.listingDescription = o.getString("listingDescription");
        this.problemDescription = o.getString("problemDescription");
        this.solutionDescription = o.getString("solutionDescription");
        this.imageID = o.getString("imageID");
        this.problemTypeIDs = JsonParseUtils.jsonArrayToIntArray(o.getArray("problemTypes"));
        this.timberTypeIDs = JsonParseUtils.jsonArrayToIntArray(o.getArray("timberTypes"));
        this.productIDs = JsonParseUtils.jsonArrayToIntArray(o.getArray("products"));
    }

    /**
     * Compares problemType.id with each stored ID; an empty list gives false.
     */
    public boolean containsProblemType(ProblemType problemType)
    {
        for(int id : problemTypeIDs)
        {
            if (id == problemType.id)
                return true;
        }
        return false;
    }

    /**
     * Same linear match as containsProblemType, against timberTypeIDs instead.
     */
    public boolean containsTimberType(TimberType timberType)
    {
        for(int id : timberTypeIDs)
        {
            if (id == timberType.id)
                return true;
        }
        return false;
    }
    
    /**
     * Unlike Product's image download, this asks HTTPClient for the ASPECT_FILL content mode at
     * the requested size.
     */
    public void downloadImageAtSize(Size size, BitmapResultHandler handler)
    {
        HTTPClient.getInstance().getImageWithId(imageID, size, HTTPClient.ContentMode.ASPECT_FILL, handler, true);
    }
}
