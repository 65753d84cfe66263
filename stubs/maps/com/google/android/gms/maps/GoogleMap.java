// Stand-in for Google Play services' GoogleMap (no map renderer on this machine): a plain view that
// places each marker, as a tappable icon and title, by its offset from the camera's target in an
// equirectangular projection. A tap on a marker goes to the marker-click listener, a tap elsewhere
// to the map-click listener, and each camera move to the camera-change listener.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {
    static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final FrameLayout view;
    private final ArrayList<Marker> _markers = new ArrayList<>();
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener _mapClickListener;
    private OnCameraChangeListener _cameraChangeListener;
    private OnMarkerClickListener _markerClickListener;
    private float _touchX, _touchY;

    @SuppressLint("ClickableViewAccessibility")
    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            // Like a real map view, it takes all the room it is offered.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                placeMarkers();
            }
        };
        view.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _touchX = event.getX();
                _touchY = event.getY();
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_mapClickListener != null) {
                    double pixelsPerDegree = pixelsPerDegree();
                    _mapClickListener.onMapClick(new LatLng(
                            _camera.target.latitude - (_touchY - view.getHeight() / 2f) / pixelsPerDegree,
                            _camera.target.longitude + (_touchX - view.getWidth() / 2f) / pixelsPerDegree));
                }
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        _cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return _camera;
    }

    public void moveCamera(CameraUpdate update) {
        _camera = update.position();
        placeMarkers();
        if (_cameraChangeListener != null) {
            _cameraChangeListener.onCameraChange(_camera);
        }
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(view.getContext(), options);
        marker.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_markerClickListener != null) {
                    // The listener's return value is ignored here. In Play services, returning
                    // false also moves the camera to the marker and opens its info window; this
                    // stub never does either.
                    _markerClickListener.onMarkerClick(marker);
                }
            }
        });
        _markers.add(marker);
        view.addView(marker.view);
        placeMarkers();
        return marker;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, _camera.zoom) / 360;
    }

    private void placeMarkers() {
        double pixelsPerDegree = pixelsPerDegree();
        for (Marker marker : _markers) {
            LatLng position = marker.getPosition();
            marker.place((float) (view.getWidth() / 2f + (position.longitude - _camera.target.longitude) * pixelsPerDegree),
                    (float) (view.getHeight() / 2f - (position.latitude - _camera.target.latitude) * pixelsPerDegree));
        }
    }
}
