/*
 * Hosts the drawer's sections and keeps a record of the screens shown, one entry per back stack
 * depth. Choosing a section clears the back stack and puts the new fragment in the container. Each
 * fragment then reports its title and kind through onSectionAttached, and onBackStackChanged reads
 * the record back when a screen is popped. A section chosen while the catalogue is still loading
 * waits in _pendingSection until the load succeeds. Location permission and updates are also
 * handled here, and each fix is passed on to the store locator when it is the screen shown.
 */
package au.com.fenratro.library.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.fenratro.R;
import au.com.fenratro.library.fragments.CalculatorFragment;
import au.com.fenratro.library.fragments.IntExtFragment;
import au.com.fenratro.library.fragments.MyListFragment;
import au.com.fenratro.library.fragments.NavigationDrawerFragment;
import au.com.fenratro.library.fragments.SolutionListFragment;
import au.com.fenratro.library.fragments.StoreLocatorFragment;
import au.com.fenratro.library.fragments.VisualiserFragment;
import au.com.fenratro.library.http.CompletionHandler;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.Visualiser;
import au.com.fenratro.library.utils.DialogUtils;

import java.util.ArrayList;

import net.velbeza.android.utilities.http.Error;

/**
 * The app's only activity: loads the catalogue, hosts the drawer's sections in R.id.container and
 * keeps the action bar's title and home button in step with the screen shown.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        FragmentManager.OnBackStackChangedListener, LocationListener {
    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to
     * checkGPSAvailability's permission request.
     */
    private static final int REQUEST_LOCATION = 1;

    private NavigationDrawerFragment _navigationDrawerFragment;
    /**
     * The title and drawer flag that each screen reported, by the back stack depth it was shown at.
     */
    private final ArrayList<String> _titles = new ArrayList<>();
    /**
     * Runs alongside _titles with the same indexes; the two lists are always trimmed and grown
     * together.
     */
    private final ArrayList<Boolean> _topLevels = new ArrayList<>();
    /**
     * Flag of the screen now shown, read by onOptionsItemSelected to decide whether the home
     * button means Up.
     */
    private boolean _isTopLevel = true;
    /**
     * A section chosen before the catalogue has loaded opens once it has.
     */
    private String _pendingSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The drawer fragment comes from the layout rather than being created here; setUp gets its
        // own id and the drawer layout.
        _navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        _navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Without this listener, popping a pushed screen would leave its title and Up arrow on the
        // screen below.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // The load starts on every creation, including a re-creation of the activity.
        loadAppData();
    }

    private void loadAppData() {
        // On failure a dialog offers a retry that calls this method again, and the early return
        // skips the preload and the pending section; this repeats until a load succeeds.
        AppData.getInstance().refreshWithCompletionHandler(new CompletionHandler() {
            @Override
            public void onComplete(Error error) {
                if (error != null) {
                    DialogUtils.showAppDataUnavailablDialog(MainActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadAppData();
                        }
                    });
                    return;
                }
                Visualiser.getInstance().preloadTimberImages();
                // Cleared after opening so that a later successful load does not open the same
                // section again.
                if (_pendingSection != null) {
                    openSection(_pendingSection);
                    _pendingSection = null;
                }
            }
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, String title) {
        // Until data is loaded only the title is remembered, and a newer choice overwrites an
        // older one, so only the last choice opens.
        if (AppData.getInstance().hasData) {
            openSection(title);
        } else {
            _pendingSection = title;
        }
    }

    /**
     * Opens a drawer section on a fresh back stack.
     */
    private void openSection(String title) {
        Fragment fragment;
        // Titles are matched exactly, and any other title opens a plain list; for example
        // "Calculator" gives a CalculatorFragment created with false.
        switch (title) {
            case "Projects":
                fragment = IntExtFragment.newInstance(title);
                break;
            case "Visualiser":
                fragment = VisualiserFragment.newInstance(title);
                break;
            case "Problem Solver":
                fragment = SolutionListFragment.newInstance(title);
                break;
            case "Store Locator":
                fragment = StoreLocatorFragment.newInstance(title);
                break;
            case "Calculator":
                fragment = CalculatorFragment.newInstance(title, false);
                break;
            default:
                fragment = MyListFragment.newInstance(title);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with INCLUSIVE pops every entry, and doing it immediately makes the count
        // zero before the replace runs, so the new fragment sees depth 0 when it attaches and
        // reports itself as a section.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, so the section stays at depth 0 as the root of the new
        // stack.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Called by each screen as it attaches, with its title and whether it is a drawer section.
     */
    public void onSectionAttached(String title, boolean topLevel) {
        // Entries at this depth or deeper belong to screens that are gone; for example, with three
        // entries and a depth of 1, two are removed and the new title goes in at index 1.
        int depth = getSupportFragmentManager().getBackStackEntryCount();
        while (_titles.size() > depth) {
            _titles.remove(_titles.size() - 1);
            _topLevels.remove(_topLevels.size() - 1);
        }
        _titles.add(title);
        _topLevels.add(topLevel);
        showSection(title, topLevel);
    }

    @Override
    public void onBackStackChanged() {
        int depth = getSupportFragmentManager().getBackStackEntryCount();
        // Only entries the record holds are shown; popping to depth 1 shows entry 1 again, and the
        // deeper entries stay until the next attach trims them.
        if (depth < _titles.size()) {
            showSection(_titles.get(depth), _topLevels.get(depth));
        }
    }

    /**
     * Sections show the drawer toggle, pushed screens an Up arrow.
     */
    private void showSection(String title, boolean topLevel) {
        // Kept for onOptionsItemSelected.
        _isTopLevel = topLevel;
        getSupportActionBar().setTitle(title);
        _navigationDrawerFragment.setDrawerIndicatorEnabled(topLevel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On a pushed screen the home button pops one screen; on a section it is left to the
        // superclass.
        if (item.getItemId() == android.R.id.home && !_isTopLevel) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the location permission if needed, then for location updates from every enabled
     * provider.
     */
    public void checkGPSAvailability() {
        // Both permissions are requested at once; once one is granted, onRequestPermissionsResult
        // calls this method again.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            // Updates come at most every 60 × 1000 = 60,000 ms and only after at least 100 metres
            // of movement, all delivered to this activity's onLocationChanged.
            locationManager.requestLocationUpdates(provider, 60 * 1000, 100, this);
        }
    }

    /**
     * The newest location that an enabled provider knows, or null.
     */
    public Location getCurrentLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location newest = null;
        // Providers with no last fix are skipped, and the fix with the latest time wins, so the
        // result is null only when no enabled provider has a fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private boolean hasLocationPermission() {
        // Either permission is enough for the location calls here.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a denial nothing more happens, so the user is not asked again in a loop.
        if (requestCode == REQUEST_LOCATION && hasLocationPermission()) {
            checkGPSAvailability();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes reach only the store locator when it is the fragment in the container; other
        // screens ignore them.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof StoreLocatorFragment) {
            ((StoreLocatorFragment) fragment).updateMapToCurrentPosition();
        }
    }

    /**
     * Removes this activity as a listener before it goes, so that no further updates are delivered
     * to it.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
}
