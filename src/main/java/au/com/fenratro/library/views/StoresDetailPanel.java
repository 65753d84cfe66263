/*
 * Shows one store's name, address and phone in an inflated panel that starts hidden and slides up
 * from its lower edge. setStore fills the labels and keeps the store, and it must run before
 * either button is tapped, because onClick reads that store. The directions button opens a maps
 * URL for the store's coordinates, and the phone button opens the dialler with the cleaned number;
 * each logs an analytics event first. toggleVisibility runs the slide animations, and the
 * slide-out's end listener does the actual hiding.
 */
package au.com.fenratro.library.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.models.Store;
import au.com.fenratro.library.utils.StringUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import utils.Config;

public class StoresDetailPanel extends FrameLayout implements View.OnClickListener {
    private TextView _nameLabel;
    private TextView _infoLabel;
    private ImageButton _directionsButton;
    private ImageButton _phoneButton;
    private Store _store;
    private Context _context;
    private String _address;
    private TypefaceCache _typefaceCache;

    public StoresDetailPanel(Context context) {
        super(context);

        _context = context;
        
        // The panel starts hidden; toggleVisibility(true) is what shows it.
        setVisibility(View.GONE);

        _typefaceCache = TypefaceCache.getInstance();
        
        // Get and load view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this panel as the root attaches the layout and returns the panel itself,
        // so the background colour below is set on the panel.
        View view = inflater.inflate(R.layout.stores_detail_panel, this);
        view.setBackgroundColor(Config.STORES_DETAIL_BG_COLOR);
        
        _nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        _nameLabel.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        _nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        _infoLabel = (TextView) view.findViewById(R.id.infoLabel);
        _infoLabel.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
        _infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        
        if ("fenratro".contains("intergrain")) {
            _nameLabel.setTextColor(Color.WHITE);
            _infoLabel.setTextColor(Color.WHITE);
        }
        
        _directionsButton = (ImageButton)view.findViewById(R.id.directionsButton);
        _directionsButton.setOnClickListener(this);
        
        _phoneButton = (ImageButton)view.findViewById(R.id.phoneButton);
        _phoneButton.setOnClickListener(this);
    }

    public void setStore(Store newStore) {
        _store = newStore;
        
        _nameLabel.setText(newStore.name);

        StringBuilder info = new StringBuilder();
        // Each cleaned part is left out when it comes back null. For example, address "1 Main St",
        // suburb "Carlton", no state, postcode "3053" and no phone give "1 Main St\nCarlton 3053".
        _address = StringUtils.StringCleaned(newStore.streetAddress);
        String suburb = StringUtils.StringCleaned(_store.suburb);
        String state = StringUtils.StringCleaned(_store.state);
        String postcode = StringUtils.StringCleaned(_store.postcode);
        String phone = StringUtils.StringCleaned(_store.phone);
        
        if (_address != null) {
            info.append(_address);
            info.append("\n");
        }
        if (suburb != null) {
            info.append(suburb);
            info.append(" ");
        }
        if (state != null) {
            info.append(state);
            info.append(" ");
        }
        if (postcode != null) {
            info.append(postcode);
        }
        // The phone number goes on its own line after the location line.
        if (phone != null) {
            info.append("\n");
            info.append(phone);
        }
        _infoLabel.setText(info.toString());
        
        // The call button shows only when a cleaned phone number exists, so onClick only ever
        // dials with a number.
        _phoneButton.setVisibility(phone == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == _directionsButton) {
            // The analytics event is logged before the maps activity is launched.
            AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.STORES, "Directions", _store.name);
            // Destination is "lat,lng", with the store name in parentheses as the label, its
            // reserved characters encoded.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s (%s)", _store.coordinate.latitude,_store.coordinate.longitude, Uri.encode(_store.name, " "))));
            _context.startActivity(intent);
        } else if (v == _phoneButton) {
            AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.STORES, "Called", _store.name);
            // ACTION_DIAL opens the dialler with the number filled in and does not place the call.
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StringUtils.StringCleaned(_store.phone)));
            _context.startActivity(dial);
        }
    }
    
    /**
     * Does nothing when already in the requested state; a show during the slide-out slides the
     * panel back in. Slide distance is the panel's height when the slide starts.
     */
    public void toggleVisibility(boolean visible) {
        // A show request goes ahead when the panel is visible but still has an animation attached,
        // so a show during the slide-out takes effect.
        if (visible && getVisibility() == View.VISIBLE && getAnimation() == null) {
            return;
        }
        
        // A hide during the slide-in goes ahead, because visibility is already VISIBLE then.
        if (!visible && getVisibility() == View.GONE) {
            return;
        }
       
        // The panel starts one of its own heights lower and slides up to its place over 250 ms.
        TranslateAnimation animationIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animationIn.setDuration(250);
        
        TranslateAnimation animationOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animationOut.setDuration(250);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only when the slide ends, so it stays drawn while it moves
                // down.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
        });

        if (visible) {
            // Visibility is set before the animation starts so that the slide-in is drawn.
            setVisibility(View.VISIBLE);
            startAnimation(animationIn);
        } else {
            // Visibility stays VISIBLE here; the end listener sets it to GONE.
            startAnimation(animationOut);
        }
    }
}
