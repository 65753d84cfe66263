// Stand-in for android-maps-utils' ClusterManager: no clustering; each added item becomes one marker
// through the renderer's hooks, and a click on that marker goes to the item-click listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.HashMap;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final HashMap<Marker, T> _items = new HashMap<>();
    private DefaultClusterRenderer<T> _renderer;
    private OnClusterItemClickListener<T> _itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        _renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        _renderer = renderer;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        _itemClickListener = listener;
    }

    /**
     * Renders the marker at once, unlike android-maps-utils, which waits for a call to cluster().
     */
    public void addItem(T item) {
        _items.put(_renderer.renderItem(item), item);
    }

    /**
     * Empty here, unlike android-maps-utils, where a camera change can re-cluster the items.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = _items.get(marker);
        return item != null && _itemClickListener != null && _itemClickListener.onClusterItemClick(item);
    }
}
