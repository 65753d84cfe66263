// Stand-in for Google Play services' map API (this machine has no Google Play services): called
// once the map of a SupportMapFragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
