// Stand-in for Google Play services' CameraUpdate: the camera position that a move leads to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition _position;
    private final LatLngBounds _bounds;
    private final int _width, _height, _padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        _position = position;
        _bounds = bounds;
        _width = width;
        _height = height;
        _padding = padding;
    }

    /** The new position; bounds are fitted into the given size less the padding on each side. */
    CameraPosition position() {
        if (_position != null) {
            return _position;
        }
        double latSpan = _bounds.northeast.latitude - _bounds.southwest.latitude;
        double lngSpan = _bounds.northeast.longitude - _bounds.southwest.longitude;
        double pixelsPerDegree = Math.min((_width - 2.0 * _padding) / Math.max(lngSpan, 1e-6),
                (_height - 2.0 * _padding) / Math.max(latSpan, 1e-6));
        float zoom = (float) Math.min(GoogleMap.MAX_ZOOM, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
        return new CameraPosition(_bounds.getCenter(), Math.max(0, zoom));
    }
}
