// Stand-in for android-maps-utils' ClusterItem (its clustering is bound to Google's real map class).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
