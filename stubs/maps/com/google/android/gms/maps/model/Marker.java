// Stand-in for Google Play services' Marker: a view with the marker's icon and title, placed so
// that its anchor point lies on the marker's position.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Marker {
    public final LinearLayout view;
    private final ImageView _icon;
    private final LatLng _position;
    private float _anchorU, _anchorV;

    public Marker(Context context, MarkerOptions options) {
        _position = options.position;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        _icon = new ImageView(context);
        view.addView(_icon);
        TextView title = new TextView(context);
        title.setText(options.title);
        view.addView(title);
        if (options.icon != null) {
            setIcon(options.icon);
        }
        setAnchor(options.anchorU, options.anchorV);
    }

    public LatLng getPosition() {
        return _position;
    }

    public void setIcon(BitmapDescriptor icon) {
        _icon.setImageResource(icon.resourceId);
    }

    public void setAnchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
    }

    /** Puts the icon's anchor point at (x, y) of the map view. */
    public void place(float x, float y) {
        view.setTranslationX(x - _anchorU * _icon.getWidth());
        view.setTranslationY(y - _anchorV * _icon.getHeight());
    }
}
