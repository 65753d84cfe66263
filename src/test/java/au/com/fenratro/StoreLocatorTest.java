/*
 * Drives the store locator screen under Robolectric using helpers inherited from AppRunner (start,
 * openSection, screen, settle, waitFor, withText). openStoreLocator opens the section and keeps
 * the GoogleMap handed to the map fragment's getMapAsync callback in the map field, so the camera
 * tests can read its position later. The tests check pins and their selection, the store panel and
 * the intents behind its buttons, a suburb picked from the search suggestions, and a simulated GPS
 * fix moving the camera.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;

import org.junit.Test;

public class StoreLocatorTest extends AppRunner {
    private GoogleMap map;

    private void openStoreLocator() {
        start();
        openSection("Store Locator");
        ((SupportMapFragment) screen().getChildFragmentManager().getFragments().get(0)).getMapAsync(map -> this.map = map);
    }

    /** The marker view showing the title. */
    private LinearLayout pin(String title) {
        // The pin is the first view carrying the title whose parent is a LinearLayout that starts
        // with an ImageView, so the same text shown anywhere else is not mistaken for a pin.
        for (View view : withText(screen().getView(), title)) {
            if (view.getParent() instanceof LinearLayout && ((LinearLayout) view.getParent()).getChildAt(0) instanceof ImageView) {
                return (LinearLayout) view.getParent();
            }
        }
        // Failing the lookup fails the test, so a bare pin(...) call works as an assertion that
        // the pin exists.
        throw new AssertionError("no pin " + title);
    }

    private static int icon(LinearLayout pin) {
        // Robolectric records the resource id each drawable was created from, so selected and
        // plain pins can be told apart by resource rather than by pixels.
        return shadowOf(((ImageView) pin.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachStoreWithCoordinatesHasAPinWhoseTapShowsTheStore() {
        openStoreLocator();
        LinearLayout richmond = pin("Fenratro Richmond");
        // These calls are assertions: pin throws when a store has no pin.
        pin("Fenratro Parramatta");
        pin("Fenratro Ponsonby");
        // Fenratro Online must not appear anywhere on the map screen, not even as a title.
        assertTrue(withText(screen().getView(), "Fenratro Online").isEmpty());
        View panel = activity.findViewById(R.id.nameLabel).getRootView().findViewById(R.id.infoLabel);
        // The panel stays hidden until a store is selected.
        assertFalse(panel.isShown());

        richmond.performClick();
        // The click's effects are only checked after settle, so they may land after the click
        // returns.
        settle();
        // Only the tapped pin changes to the selected icon; the other pins keep the plain one.
        assertEquals(R.drawable.store_pin_selected, icon(richmond));
        assertEquals(R.drawable.store_pin, icon(pin("Fenratro Parramatta")));
        assertTrue(panel.isShown());
        // The panel shows the street, the suburb line and the phone number, joined by newlines.
        assertEquals("12 Swan Street\nRichmond VIC 3121\n03 9000 0001", ((TextView) panel).getText().toString());

        activity.findViewById(R.id.directionsButton).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions URI holds the store's latitude and longitude, then its name in
        // parentheses.
        assertEquals("http://maps.google.com/maps?daddr=-37.8245,144.995 (Fenratro Richmond)", directions.getDataString());
        activity.findViewById(R.id.phoneButton).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is dialled exactly as it is shown, spaces included.
        assertEquals("tel:03 9000 0001", dial.getDataString());

        ((View) richmond.getParent()).performClick();
        settle();
        assertFalse(panel.isShown());
        assertEquals(R.drawable.store_pin, icon(richmond));
    }

    @Test
    public void aSuburbFromTheSuggestionsMovesTheMapThere() {
        openStoreLocator();
        SearchView.SearchAutoComplete search = activity.findViewById(R.id.search_src_text);
        search.setText("Richm");
        // "Richm" has to give exactly two suggestions; the test waits because they arrive after
        // the typing.
        waitFor(() -> search.getAdapter().getCount() == 2);
        // Four getParent steps climb from the text field to its SearchView, which depends on the
        // appcompat layout. Column 1 of the cursor is read as the suggestion's text.
        Cursor suggestions = ((SearchView) search.getParent().getParent().getParent().getParent()).getSuggestionsAdapter().getCursor();
        ArrayList<String> texts = new ArrayList<>();
        while (suggestions.moveToNext()) {
            texts.add(suggestions.getString(1));
        }
        assertTrue(texts.contains("Richmond, NSW 2753") && texts.contains("Richmond, VIC 3121"));

        int victoria = texts.indexOf("Richmond, VIC 3121");
        // The parent and view arguments are null, so the listener has to work from the position
        // alone.
        search.getOnItemClickListener().onItemClick(null, null, victoria, victoria);
        settle();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(14f, camera.zoom, 0);
        // The target is the suburb's point (-37.8230, 144.9980), not the Richmond store's
        // (-37.8245, 144.995) used in the directions test.
        assertEquals(-37.8230, camera.target.latitude, 1e-6);
        assertEquals(144.9980, camera.target.longitude, 1e-6);
    }

    @Test
    public void aLocationMovesTheMapToIt() {
        // The permission is granted before the screen opens, so it is already in place when the
        // screen starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openStoreLocator();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.87);
        location.setLongitude(151.21);
        location.setTime(System.currentTimeMillis());
        // Robolectric's LocationManager shadow passes the fix to the listeners the screen
        // registered.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(14f, camera.zoom, 0);
        assertEquals(-33.87, camera.target.latitude, 1e-6);
        // The camera is centred exactly on the fix, at zoom 14.
        assertEquals(151.21, camera.target.longitude, 1e-6);
    }
}
