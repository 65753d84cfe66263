/*
 * Renders single store items of a Google Maps marker cluster with a store pin icon and the store's
 * name. Each rendered marker is recorded in a map the caller supplies, so the caller can look up
 * the map marker for a cluster item.
 */
package au.com.fenratro.library;

import android.content.Context;

import au.com.fenratro.R;
import au.com.fenratro.library.models.ClusterMarker;
import au.com.fenratro.library.models.Store;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.WeakHashMap;

public class CustomClusterRenderer extends DefaultClusterRenderer<ClusterMarker> {
    /**
     * Owned by the caller; its weak keys let an entry drop out once the item is no longer
     * referenced elsewhere.
     */
    private WeakHashMap<ClusterItem, Marker>    _markerMap;

    /**
     * Creates a renderer that records each rendered marker in the given map.
     */
    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager, WeakHashMap<ClusterItem, Marker> markerMap) {
        super(context, map, clusterManager);
        _markerMap = markerMap;
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterMarker clusterMarker, MarkerOptions markerOptions) {
        // The superclass runs first, so the options set below replace its defaults.
        super.onBeforeClusterItemRendered(clusterMarker, markerOptions);

        final Store store = clusterMarker.store;

        // The anchor places the point a third of the way across and nine tenths of the way down
        // the icon on the store's position.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.store_pin))
                .anchor(0.33f, 0.9f)
                .title(store.name)
                .position(clusterMarker.getPosition());
    }

    @Override
    protected void onClusterItemRendered(ClusterMarker clusterMarker, Marker marker) {
        super.onClusterItemRendered(clusterMarker, marker);
        // Stored after rendering, because only now does the Marker object exist.
        _markerMap.put(clusterMarker, marker);
    }
}
