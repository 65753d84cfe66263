// Stand-in for Google Play services' SupportMapFragment: shows the plain GoogleMap view of this
// folder and hands the map to the getMapAsync callbacks once its view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Callbacks wait until the view exists, then each runs once; one added while a map exists runs at
 * once, inside getMapAsync.
 */
public class SupportMapFragment extends Fragment {
    private final ArrayList<OnMapReadyCallback> _callbacks = new ArrayList<>();
    private GoogleMap _map;

    public void getMapAsync(OnMapReadyCallback callback) {
        _callbacks.add(callback);
        if (_map != null) {
            notifyReady();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _map = new GoogleMap(getContext());
        return _map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifyReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _map = null;
    }

    private void notifyReady() {
        ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>(_callbacks);
        _callbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(_map);
        }
    }
}
