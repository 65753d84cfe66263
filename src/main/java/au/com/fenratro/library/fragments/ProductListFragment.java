/*
 * Lists the products that match a filter in a ListView whose header holds an optional bar-height
 * spacer, a filter view and a summary label, and opens a detail screen when a product is tapped.
 * The filter comes from the arguments or is built as a default in onCreate, which also fills the
 * adapter; onCreateView then builds the views around it. The filter view calls filterChanged,
 * which refills the adapter, toggles a "No matching products" header and saves the colour and
 * interior/exterior choices. When a colour type other than ALL is chosen, suitable products come
 * first, then higher priority.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.ProductAdapter;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.models.ProjectType;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.FilterChangeListener;
import au.com.fenratro.library.views.ProductFilterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.velbeza.android.utilities.Device;

import utils.Config;

/**
 * Fragment that allows you to choose a product to view its detail. Allows sorting and filtering of list.
 */
public class ProductListFragment extends Fragment implements FilterChangeListener, AdapterView.OnItemClickListener {
    private static final String ARG_TITLE = "title";
    private static final String ARG_PROJECT_TYPE = "project_type";
    private static final String ARG_PRODUCT_FILTER = "product_filter";

    /**
     * Created anew in each onCreateView; filterChanged uses it, so a filter change needs the view
     * built.
     */
    private ListView _listView;
    private ProductAdapter _productAdapter;
    /**
     * Current filter; filterChanged replaces it with each new one.
     */
    private ProductFilter _productFilter;
    private ProjectType _projectType;
    /**
     * Shown by adding it as an extra list header, not through ListView's empty view.
     */
    private TextView _emptyView;
    /**
     * Tracks whether _emptyView is currently a header of _listView.
     */
    private boolean _emptyViewIsShowing;
    private TypefaceCache _typeFaceCache;

    public ProductListFragment() {

    }

    /**
     * Creates new ProductListFragment
     * @param title Page title
     * @param projectType Project to display
     */
    public static ProductListFragment newInstance(String title, ProjectType projectType) {
        // A null filter makes onCreate build a default one.
        return newInstance(title, projectType, null);
    }
    /**
     * Creates new ProductListFragment
     * @param title Page title
     * @param projectType Project to display
     * @param productFilter (optional) starting filter to use
     */
    public static ProductListFragment newInstance(String title, ProjectType projectType, ProductFilter productFilter) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_PROJECT_TYPE, projectType);
        args.putSerializable(ARG_PRODUCT_FILTER, productFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getActivity()).onSectionAttached(getArguments().getString(ARG_TITLE), false);
        // Read in onAttach so both values are ready before onCreate runs.
        _projectType = (ProjectType) getArguments().getSerializable(ARG_PROJECT_TYPE);
        _productFilter = (ProductFilter) getArguments().getSerializable(ARG_PRODUCT_FILTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(_productFilter == null) {
            // Default filter: the argument's project type, all brands, the colour type with id 0
            // and all interior/exterior types.
            _productFilter = new ProductFilter(_projectType, AppData.BrandType.ALL, AppData.getInstance().colorTypeWithID(0), AppData.IntExtType.ALL, false, false);
        }


        ArrayList<Product> products = _productFilter.findProducts();

        boolean hasMostSuitable = false;
        // With colour type ALL the list keeps findProducts' order and the adapter is told there
        // are no most-suitable products.
        if(_productFilter.colorType.id != AppData.kColorType.ALL.ordinal()) {
            sortProductsBySuitability(products, _productFilter.projectType.id);

            // check if we have any products that are suitable
            for(Product product : products) {
                if(product.isSuitableForProject(_productFilter.projectType.id)) {
                    hasMostSuitable = true;
                    break;
                }
            }
        }
        _productAdapter = new ProductAdapter(getActivity());
        // The flag is set before setData, which receives the sorted list.
        _productAdapter.setHasMostSuitable(hasMostSuitable);
        _productAdapter.setData(products);

        _typeFaceCache = TypefaceCache.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootLayout = new FrameLayout(getActivity());
        rootLayout.setBackgroundColor(Color.WHITE);

        LinearLayout headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        int offset = ((MainActivity) getActivity()).getSupportActionBar().getHeight();
        // The spacer is as tall as the action bar, read at this point, so the filter view starts
        // below the bar.
        if(Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            View barBg = new View(getActivity());
            barBg.setBackgroundColor(Config.ACTION_BAR_BG_COLOR);
            LinearLayout.LayoutParams barBgLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, offset);
            headerLayout.addView(barBg, barBgLayout);
        }
        // This fragment is passed as the FilterChangeListener, so filter edits arrive in
        // filterChanged.
        ProductFilterView productFilterView = new ProductFilterView(getActivity(), _projectType, this, false, true);
        productFilterView.setNewFilter(_productFilter);
        LinearLayout.LayoutParams productFilterViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        productFilterViewLayout.gravity = Gravity.CENTER_VERTICAL;
        productFilterView.setLayoutParams(productFilterViewLayout);
        headerLayout.addView(productFilterView);

        TextView showingProductsLabel = new TextView(getActivity());
        // Example: with a project type named Deck this reads "Showing <int/ext text> products for
        // Deck", the first value coming from AppData.intExtTypeToString.
        showingProductsLabel.setText(String.format("Showing %s products for %s", AppData.intExtTypeToString(_projectType.intExtType), _projectType.name));
        showingProductsLabel.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
        showingProductsLabel.setTextColor(Config.BRAND_TEXT_COLOR);
        showingProductsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Config.IS_STORE_APP) ? 20 : 14);
        showingProductsLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        showingProductsLabel.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
        headerLayout.addView(showingProductsLabel);

        _emptyView = new TextView(getActivity());
        _emptyView.setText("No matching products");
        _emptyView.setTextColor(Config.BRAND_TEXT_COLOR);
        _emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        _emptyView.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
        _emptyView.setGravity(Gravity.CENTER);
        _emptyView.setPadding(Device.toPixels(16), Device.toPixels(32), Device.toPixels(16), Device.toPixels(32));

        _listView = new ListView(getActivity());
        // A new list has no empty header yet, even when the last view showed one.
        _emptyViewIsShowing = false;
        // Headers are added while no adapter is set, following the older ListView rule that
        // headers come before setAdapter; later header changes detach the adapter first for the
        // same reason.
        _listView.addHeaderView(headerLayout);
        // A transparent selector leaves no highlight on touched rows.
        _listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        _listView.setAdapter(_productAdapter);
        _listView.setOnItemClickListener(this);
        rootLayout.addView(_listView);

        AnalyticsManager.getInstance().trackScreen(String.format("Projects - product listing - %s", _projectType.name));

        // Runs the filter's query again to decide whether the empty-state header is needed.
        if(_productFilter.findProducts().size() == 0) {
            if(!_emptyViewIsShowing) {
                _listView.setAdapter(null);
                _listView.addHeaderView(_emptyView);
                _emptyViewIsShowing = true;
                _listView.setAdapter(_productAdapter);
            }
        } else {
            if(_emptyViewIsShowing) {
                _listView.setAdapter(null);
                _listView.removeHeaderView(_emptyView);
                _emptyViewIsShowing = false;
                _listView.setAdapter(_productAdapter);
            }
        }

        return rootLayout;
    }

    @Override
    public void filterChanged(ProductFilter filter) {
        // Kept so the empty-state check and the sort below use the new filter.
        _productFilter = filter;
        ArrayList<Product> products = filter.findProducts();

        boolean hasMostSuitable = false;
        // Unlike onCreate, a null colour type is allowed here and is treated like ALL.
        if(filter.colorType != null && filter.colorType.id != AppData.kColorType.ALL.ordinal()) {
            sortProductsBySuitability(products, _productFilter.projectType.id);

            // check if we have any products that are suitable
            for(Product product : products) {
                if(product.isSuitableForProject(_productFilter.projectType.id)) {
                    hasMostSuitable = true;
                    break;
                }
            }
        }
        _productAdapter.setHasMostSuitable(hasMostSuitable);
        _productAdapter.setData(products);

        // Any empty header is removed first; removeHeaderView returns false when the header is
        // absent, so this works in both states.
        _listView.setAdapter(null);
        _listView.removeHeaderView(_emptyView);

        // handle empty state
        if(_productFilter.findProducts().size() == 0) {
            _listView.setAdapter(null);
            _listView.addHeaderView(_emptyView);
            _emptyViewIsShowing = true;
        } else {
            _listView.setAdapter(null);
            _listView.removeHeaderView(_emptyView);
            _emptyViewIsShowing = false;
        }
        // The adapter is reattached only after all header changes.
        _listView.setAdapter(_productAdapter);

        // save filter for user settings so that we can pre-fill it on start up
        SettingsManager.getInstance().setColourTypeFilter(filter.colorType);
        // Saved together with the colour type so both choices can pre-fill the filter later.
        SettingsManager.getInstance().setIntExtFilter(filter.intExtType);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The ListView wraps the adapter to include header rows, so position i counts the headers;
        // tapping a header gives null, which the check below ignores.
        Product product = (Product) adapterView.getAdapter().getItem(i);

        // if we found a matching product, open the product detail fragment to view its details
        if(product != null) {
            // Replaces the activity's main container rather than this fragment's views, and the
            // back stack entry lets back return to this list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ProductDetailFragment.newInstance("Product Details", product, true, true))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Sorts the provided list of products by priority with those most suitable for the specified project at the top of the list
     */
    private void sortProductsBySuitability(ArrayList<Product> products, final int projectTypeID) {
        // Suitable products sort before unsuitable ones; within the same group, higher priority
        // comes first. Example: both suitable with priorities 3 and 7 and lhs at 3 gives 7 - 3 =
        // 4, so the 7 is placed first.
        Collections.sort(products, new Comparator<Product>() {
            @Override
            public int compare(Product lhs, Product rhs) {
                if(lhs.isSuitableForProject(projectTypeID) && !rhs.isSuitableForProject(projectTypeID)) {
                    return -1;
                } else if(lhs.isSuitableForProject(projectTypeID) == false && rhs.isSuitableForProject(projectTypeID)) {
                    return 1;
                } else {
                    return rhs.priority - lhs.priority;
                }
            }
        });
    }
}
