/*
 * Shows stores on a Google map and lets the user jump to a suburb typed into a search field.
 * onCreate starts loading the map, and onMapReady then sets up clustering, adds one marker per
 * store that has a position, and fits the camera to them, or centres it on the device location
 * once MainActivity has one. Suburb suggestions come from the postcodes database through a cursor
 * adapter that runs each query off the UI thread. Tapping a pin highlights it and fills the bottom
 * detail panel, and tapping empty map hides the panel again. The selected marker and the
 * item-to-marker map are shared between the cluster renderer and the click handlers.
 */
package au.com.fenratro.library.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchView.SearchAutoComplete;
import androidx.cursoradapter.widget.CursorAdapter;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.CustomClusterRenderer;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.ClusterMarker;
import au.com.fenratro.library.models.Postcode;
import au.com.fenratro.library.models.PostcodesDatabase;
import au.com.fenratro.library.models.Store;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.StoresDetailPanel;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.WeakHashMap;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class StoreLocatorFragment extends BaseFragment implements OnMapReadyCallback, ClusterManager.OnClusterItemClickListener, GoogleMap.OnMapClickListener {

    /**
     * Argument key for the title passed to MainActivity when the fragment attaches.
     */
    private static final String ARG_SECTION_TITLE = "title";
    private CustomMapFragment _mapFragment;
    private GoogleMap _map;
    private ArrayList<Store> _stores;
    private TypefaceCache _typefaceCache;
    private SearchSuggestionsAdapter _adapter;
    private ArrayList<Postcode> _postcodes;
    private Location _currentLocation;
    private LatLngBounds _bounds;
    private StoresDetailPanel _storeDetailPanel;
    /**
     * Marker currently drawn with the selected icon. It is reset to the normal pin before another
     * one is highlighted, and it stays referenced after a map tap.
     */
    private Marker _selectedMarker;

    ClusterManager<ClusterMarker> mClusterManager;
    /**
     * Handed to CustomClusterRenderer, and read by onClusterItemClick to find the on-map marker
     * for a tapped store. Weak keys let entries go once their cluster items are no longer
     * referenced.
     */
    private WeakHashMap<ClusterItem, Marker> _weakMarkerMap = new WeakHashMap<>();

    /**
     * Use this factory rather than the constructor, because onAttach reads the title from the
     * arguments and would fail if there were none.
     */
    public static StoreLocatorFragment newInstance(String sectionTitle) {
        StoreLocatorFragment fragment = new StoreLocatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        // The host must be a MainActivity, since the cast below throws otherwise.
        super.onAttach(activity);
        // Allows activity to update title etc
        ((MainActivity)activity).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure we have a SqlLite database with all postcodes etc ready to go
        PostcodesDatabase.getInstance().ensureDatabaseExists(getActivity());

        // The map fragment is created here but only placed in the layout by onCreateView.
        // getMapAsync just registers this fragment for the later onMapReady call.
        _mapFragment = new CustomMapFragment();
        _mapFragment.getMapAsync(this);

        _stores = AppData.getInstance().stores;

        _typefaceCache = TypefaceCache.getInstance();
        // Starts with no cursor; the SearchView swaps in cursors from runQueryOnBackgroundThread
        // as the user types.
        _adapter = new SearchSuggestionsAdapter(getActivity(), null, false);

        ((MainActivity)getActivity()).checkGPSAvailability();
    }

    @Override
    public void onDestroy() {
        // Drops the map fragment's created-listener before the fragment itself is torn down.
        if (_mapFragment != null) {
            _mapFragment.clearMapCreatedListener();
        }

        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Root frame lets the store detail panel sit over the bottom of the search and map column.
        FrameLayout root = new FrameLayout(getActivity());

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);

        // Action bar height, used only to size the optional spacer below.
        int searchHeight = ((MainActivity)getActivity()).getSupportActionBar().getHeight();

        // Spacer with the search background, as tall as the action bar
        if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            View sv = new View(getActivity());
            sv.setBackgroundColor(Config.STORES_SEARCH_BG_COLOR);
            ll.addView(sv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, searchHeight));
        }

        LinearLayout layoutSuburb = new LinearLayout(getActivity());
        layoutSuburb.setPadding(Device.toPixels(16), Device.toPixels(8), Device.toPixels(16), Device.toPixels(8));
        layoutSuburb.setBackgroundColor(Config.STORES_SEARCH_BG_COLOR);

        TextView labelTV = new TextView(getActivity());
        labelTV.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
        labelTV.setText("Suburb");
        labelTV.setTextColor(Config.STORES_SEARCH_LABEL_COLOR);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelTV.setPadding(0, 0, Device.toPixels(16), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        labelTV.setLayoutParams(lp);

        // Suburb Search field
        final SearchView searchTV = new SearchView(getActivity());
        searchTV.setIconifiedByDefault(false);
        searchTV.setBackgroundColor(Color.WHITE);
        searchTV.setFocusable(false);
        // Reaches the SearchView's inner text field through the AppCompat resource id, which is
        // why RestrictedApi is suppressed. It is null-checked because the lookup may find nothing.
        SearchAutoComplete searchAutoCompleteTextView = (SearchAutoComplete) searchTV.findViewById(R.id.search_src_text);
        if (searchAutoCompleteTextView != null) {
            // Suggestions open after a single typed character.
            searchAutoCompleteTextView.setThreshold(1);
            searchAutoCompleteTextView.setDropDownBackgroundDrawable(new ColorDrawable(Color.parseColor("#DCffffff")));
        }

        searchTV.setSuggestionsAdapter(_adapter);
        searchTV.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves the SearchView's default handling of suggestion selection
                // in place.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Takes the list of the cursor the drop-down shows, so the clicked position
                // indexes the same postcodes its rows came from.
                _postcodes = ((SearchSuggestionsAdapter.SuggestionsCursor) _adapter.getCursor()).postcodes;
                Postcode postcode = _postcodes.get(position);
                updateMapPosition(postcode.coordinate, true);

                // Focus is cleared once the map has moved to the chosen suburb.
                searchTV.clearFocus();
                AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.STORES, "Searched for suburb", String.format("%s %s %s", postcode.locality, postcode.stateProvince, postcode.postcode));
                return true;
            }
        });
        searchTV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so the SearchView takes no default
                // submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false lets the SearchView's own handling of typed text go ahead.
                return false;
            }
        });

        layoutSuburb.addView(labelTV);
        layoutSuburb.addView(searchTV);

        FrameLayout mapContainerLayout = new FrameLayout(getActivity());
        // The container needs an id so that the child fragment transaction below can place the map
        // fragment into it.
        mapContainerLayout.setId(mapContainerLayout.hashCode());

        // The map fragment becomes a child of this fragment and is shown inside the container.
        getChildFragmentManager().beginTransaction().replace(mapContainerLayout.getId(), _mapFragment).commit();

        ll.addView(layoutSuburb);
        ll.addView(mapContainerLayout);

        AnalyticsManager.getInstance().trackScreen("Store locator");

        root.addView(ll);

        _storeDetailPanel = new StoresDetailPanel(getActivity());
        FrameLayout.LayoutParams storeLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        storeLayout.gravity = Gravity.BOTTOM;
        _storeDetailPanel.setLayoutParams(storeLayout);
        root.addView(_storeDetailPanel);

        return root;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        _map = map;
        // The map click listener drives onMapClick, which hides the detail panel.
        if (_map != null) _map.setOnMapClickListener(this);

        setupClusterer();
    }

    /**
     * Runs only from onMapReady. It must finish before addItems, because addItems adds to
     * mClusterManager.
     */
    private void setupClusterer() {
        // Nothing to do until the map is ready
        if (_map == null) return;

        // The camera starts at a fixed point at zoom 10. addItems moves it again straight
        // afterwards.
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.503186, -0.126446), 10f));

        mClusterManager = new ClusterManager<>(getActivity(), _map);
        mClusterManager.setRenderer(new CustomClusterRenderer(getActivity(), _map, mClusterManager, _weakMarkerMap));

        mClusterManager.setOnClusterItemClickListener(this);
        // The cluster manager receives camera changes so it can re-cluster on zoom, and marker
        // taps so it can route single items to onClusterItemClick.
        _map.setOnCameraChangeListener(mClusterManager);
        _map.setOnMarkerClickListener(mClusterManager);

        addItems();
    }

    /**
     * Adds a plain "My Location" marker if a location is already known, then one cluster item per
     * store. It records the stores' bounding box for updateMapToCurrentPosition.
     */
    private void addItems() {
        Log.i("StoreLocator", "Adding cluster items");

        if (_map == null) return;

        if (_currentLocation != null) {
            // This marker is added to the map directly, so it is never clustered.
            MarkerOptions mo = new MarkerOptions().position(new LatLng(_currentLocation.getLatitude(), _currentLocation.getLongitude())).title("My Location");
            _map.addMarker(mo);
        }

        LatLngBounds.Builder builderBounds = new LatLngBounds.Builder();
        for (Store store : _stores) {
            // Stores with a zero latitude or a zero longitude are treated as having no position.
            // They are neither shown nor counted in the bounds.
            if (store.coordinate.latitude != 0 && store.coordinate.longitude != 0) {
                mClusterManager.addItem(new ClusterMarker(store));

                builderBounds.include(store.coordinate);
            }
        }

        // At least one store must pass the check above, because LatLngBounds.Builder throws when
        // it has no points.
        _bounds = builderBounds.build();
        updateMapToCurrentPosition();
    }

    /**
     * Without a known location, fits the whole store bounds to the screen with 32dp padding. It
     * then asks MainActivity for a fresh location and, if there is one, animates to it at zoom 14.
     * Once a location is stored, later calls skip the bounds fit.
     */
    public void updateMapToCurrentPosition() {
        // _bounds is set by addItems before its own call here, so the bounds fit always has a box
        // to use.
        if (_map != null && _currentLocation == null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(_bounds, Device.SCREEN_WIDTH, Device.SCREEN_HEIGHT, Device.toPixels(32));
            _map.moveCamera(cu);
        }

        if (getActivity() != null) {
            _currentLocation = ((MainActivity)getActivity()).getCurrentLocation();

            if (_currentLocation != null) {
                updateMapPosition(new LatLng(_currentLocation.getLatitude(), _currentLocation.getLongitude()), true);
            }
        }
    }

    /**
     * Centres the map on latLng at a fixed zoom of 14, for example a chosen suburb's coordinate.
     * It animates or jumps depending on the flag, and does nothing if there is no point or no map
     * yet.
     */
    private void updateMapPosition(LatLng latLng, boolean animate) {
        if (latLng == null || _map == null) {
            return;
        }
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(14f).build();
        if (animate) {
            _map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            _map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Feeds postcode suggestions to the SearchView. Filtering runs runQueryOnBackgroundThread,
     * which replaces _postcodes off the UI thread. Each cursor keeps the list of its own query,
     * which getString and the click handler read on the UI thread.
     */
    private class SearchSuggestionsAdapter extends CursorAdapter {
        /**
         * CursorAdapter looks up an "_id" column, so column 0 is that id and column 1 is the
         * display text read in bindView.
         */
        private String[] columnNames = new String[] {"_id", "postcode"};
        /**
         * Latest query result. It is written on the filter thread and read when the next cursor is
         * built, so access goes through the synchronized methods below.
         */
        public ArrayList<Postcode> _postcodes;

        public SearchSuggestionsAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);

            _postcodes = new ArrayList<>();
        }

        /**
         * Synchronized together with setPostcodes, so the two threads see the list through the
         * same lock.
         */
        synchronized ArrayList<Postcode> getPostcodes() {
            return _postcodes;
        }

        synchronized void setPostcodes(ArrayList<Postcode> postcodes) {
            _postcodes = postcodes;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return new DropDownListItem(context, cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((DropDownListItem)view).textView.setText(cursor.getString(1));
            ((DropDownListItem)view).bottomLine.setVisibility(cursor.getPosition() != cursor.getCount() - 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Called by the adapter's filter on a background thread. Building the cursor runs the
            // database query there as well.
            return new SuggestionsCursor(constraint);
        }

        private class DropDownListItem extends LinearLayout {
            public TextView textView;
            public FrameLayout bottomLine;

            public DropDownListItem(Context context, Cursor cursor) {
                super(context);

                setOrientation(LinearLayout.VERTICAL);

                textView = new TextView(context);
                textView.setPadding(Device.toPixels(16), Device.toPixels(16), Device.toPixels(16), Device.toPixels(16));
                textView.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                bottomLine = new FrameLayout(getActivity());
                bottomLine.setBackgroundColor(Color.parseColor("#204c4c4c"));
                LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Device.toPixels(1));
                bottomLine.setLayoutParams(llpLine);

                addView(textView);
                // Shown by bindView on every row but the last, as rows are reused at other
                // positions.
                addView(bottomLine);
            }
        }

        /**
         * Read-only in-memory cursor over one query's postcodes. Only getLong on column 0 and
         * getString on column 1 return values; the other getters throw.
         */
        private class SuggestionsCursor extends AbstractCursor {
            /**
             * This cursor's own rows, which a newer query's list doesn't change.
             */
            private final ArrayList<Postcode> postcodes;

            public SuggestionsCursor(CharSequence constraint) {
                // An empty constraint runs no query and reuses the previous result, which starts
                // out as an empty list.
                if (!TextUtils.isEmpty(constraint)) {
                    setPostcodes(PostcodesDatabase.getInstance().findForQuery(constraint.toString()));
                }
                postcodes = getPostcodes();
            }

            @Override
            public int getCount() {
                return postcodes.size();
            }

            @Override
            public String[] getColumnNames() {
                return columnNames;
            }

            @Override
            public long getLong(int column) {
                if (column == 0) {
                    // The row id is the row's position, so ids run 0, 1, 2 and so on.
                    return mPos;
                }

                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                if (column == 1) {
                    // mPos is the position AbstractCursor moved to. It indexes this cursor's own
                    // list, so it still lines up with the rows shown.
                    Postcode postcode = postcodes.get(mPos);
                    return String.format("%s, %s %s", postcode.locality, postcode.stateProvince, postcode.postcode);
                }

                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public short getShort(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public int getInt(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public float getFloat(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public double getDouble(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public boolean isNull(int column) {
                // Every cell is reported as present, because each row comes from an in-memory
                // Postcode.
                return false;
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides the store panel and puts the last selected pin back to the
        // normal icon.
        _storeDetailPanel.toggleVisibility(false);

        if (_selectedMarker != null) {
            _selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.store_pin));
            // The same anchor is used for both pin icons so the marker keeps its position when the
            // icon changes.
            _selectedMarker.setAnchor(0.33f, 0.9f);
        }
    }

    @Override
    public boolean onClusterItemClick(ClusterItem clusterItem) {
        // Un-highlights the previous pin and highlights the tapped one. If restyling throws, it is
        // only logged and the panel still opens.
        try {
            if (_selectedMarker != null) {
                _selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.store_pin));
                _selectedMarker.setAnchor(0.33f, 0.9f);
            }

            // Finds the marker the renderer recorded for this item. It can be null, in which case
            // nothing is highlighted.
            _selectedMarker = _weakMarkerMap.get(clusterItem);
            if (_selectedMarker != null) {
                _selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.store_pin_selected));
                _selectedMarker.setAnchor(0.33f, 0.9f);
            }
        } catch (IllegalArgumentException ex) {
            Log.e("Stores", "Unable to select store pin ");
        }

        // Every cluster item added by addItems is a ClusterMarker, so the cast holds for items
        // from this fragment.
        ClusterMarker marker = (ClusterMarker) clusterItem;
        Store store = marker.store;

        if (store != null) {
            _storeDetailPanel.setStore(store);
            _storeDetailPanel.toggleVisibility(true);

            AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.STORES, "Tapped pin", store.name);

            // Returning true consumes the tap, so the map's default marker click handling does not
            // run.
            return true;
        }

        // Returning false for an item without a store leaves the tap to the default handling.
        return false;
    }
}
