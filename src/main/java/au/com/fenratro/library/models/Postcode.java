/*
 * Serializable holder for one postcode's code, locality, state or province and map coordinate,
 * filled only by its constructor.
 */
package au.com.fenratro.library.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Postcode implements Serializable
{
    public String postcode;
    public String locality;
    public String stateProvince;
    public LatLng coordinate;

    public Postcode(String postcode, String locality, String stateProvince, LatLng coordinate)
    {
        this.postcode = postcode;
        this.locality = locality;
        // Null becomes an empty string; the other fields stay as passed.
        this.stateProvince = stateProvince == null ? "" : stateProvince;
        this.coordinate = coordinate;
    }
}
