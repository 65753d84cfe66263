/*
 * Adapts a Store to the maps clustering library as a ClusterItem, placing it at the store's
 * coordinate.
 */
package au.com.fenratro.library.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusterMarker implements ClusterItem {
    public final Store store;

    public ClusterMarker(Store store) {
        this.store = store;
    }

    @Override
    public LatLng getPosition() {
        return store.coordinate;
    }
}
