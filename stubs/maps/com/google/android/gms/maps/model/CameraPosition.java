// Stand-in for Google Play services' CameraPosition: the camera's target and zoom.
package com.google.android.gms.maps.model;

/**
 * Only target and zoom are kept; unlike Play services' class, there is no tilt or bearing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng _target;
        private float _zoom;

        public Builder target(LatLng target) {
            _target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            _zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(_target, _zoom);
        }
    }
}
