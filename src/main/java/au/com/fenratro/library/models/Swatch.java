/*
 * Serializable swatch record with an id, name and image ID, built from JSON or left empty; its
 * image is fetched through HTTPClient by that ID.
 */
package au.com.fenratro.library.models;

import au.com.fenratro.library.http.HTTPClient;

import java.io.Serializable;

import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class Swatch implements Serializable
{
	public int id;
	public String imageID;
    public String name;
	
	/**
	 * Leaves id at 0 and both strings null.
	 */
	public Swatch() { }
	
	public Swatch(JsonObject o)
	{
		this.id = o.getInt("id");
        this.imageID = o.getString("imageID");
        this.name = o.getString("name");
	}
	
	public void downloadImageAtSize(Size size, BitmapResultHandler handler)
    {
        HTTPClient.getInstance().getImageWithId(imageID, size, handler, true);
    }
}
