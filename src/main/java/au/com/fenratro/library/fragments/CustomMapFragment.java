/*
 * Map fragment that calls an optional OnMapCreatedListener once its activity is created and, like
 * BaseFragment, returns a zero duration animation while FragmentUtils.sDisableFragmentAnimations
 * is true. The host sets the listener and can clear it, and onDestroy also drops the reference
 * before the superclass teardown.
 */
package au.com.fenratro.library.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.animation.Animation;

import au.com.fenratro.library.OnMapCreatedListener;
import au.com.fenratro.library.utils.FragmentUtils;

import com.google.android.gms.maps.SupportMapFragment;

@SuppressLint("ValidFragment")
public class CustomMapFragment extends SupportMapFragment {

    private OnMapCreatedListener _listener;

    public CustomMapFragment() {
        super();
    }

    /**
     * Sets the listener which is notified when the map is created.
     */
    public void setMapCreatedListener(OnMapCreatedListener listener) {
        _listener = listener;
    }

    public void clearMapCreatedListener() {
        _listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after super.onActivityCreated so the map fragment's own setup has run first; a
        // listener set only after this point never hears the event.
        if (_listener != null) {
            _listener.onMapCreated();
        }
    }

    @Override
    public android.view.animation.Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (FragmentUtils.sDisableFragmentAnimations) {
            // Apply a zero duration animation while fragment animations are disabled
            Animation nullAnim = new Animation() {};
            nullAnim.setDuration(0);
            return nullAnim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        _listener = null;
        super.onDestroy();
    }

}
