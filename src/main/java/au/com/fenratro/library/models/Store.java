/*
 * Serializable store record built from one JSON object. It holds address fields, contact details
 * and a LatLng made from the "latitude" and "longitude" numbers.
 */
package au.com.fenratro.library.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class Store implements Serializable
{
	public int id;
	public String name;
	public String streetAddress;
	public String suburb;
	public String state;
	public String postcode;
	public String phone;
	public String websiteUrl;
	public LatLng coordinate;
	
	public Store(JsonObject o)
	{
		this.id = o.getInt("id");
		this.name = o.getString("name");
		this.streetAddress = o.getString("streetAddress");
		this.suburb = o.getString("suburb");
        this.state = o.getString("state");
		this.postcode = o.getString("postcode");
		this.phone = o.getString("phone");
		this.websiteUrl = o.getString("websiteUrl");
		this.coordinate = new LatLng(o.getDouble("latitude"), o.getDouble("longitude"));
	}
	
	/**
	 * title() and subtitle() return the stored name and suburb directly, with no formatting or
	 * fallback.
	 */
	public String title()
	{
		return this.name;
	}
	
	public String subtitle()
	{
		return this.suburb;
	}
}
