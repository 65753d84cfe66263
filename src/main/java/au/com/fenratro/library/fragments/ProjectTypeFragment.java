/*
 * Shows a project-type picker for interior or exterior work and passes the chosen ProjectType on
 * to the finish-type picker. newInstance stores the title, interior/exterior type and optional
 * filter as arguments; onAttach reads them, and onCreate fills the adapter with AppData's project
 * types for that type. onCreateView builds the background, list and footer text in code and
 * reports the screen to analytics. onItemClick writes the tapped ProjectType into productFilter,
 * creating it if needed, and opens ProjectColorTypeFragment with that filter, which in turn leads
 * on to the product list.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.BrandedProjectTypeAdapter;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.models.ProjectType;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.AspectFrameLayout;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class ProjectTypeFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * Same bundle keys as ProjectColorTypeFragment, so arguments are read with the same strings
     * used in newInstance.
     */
    private static final String ARG_SECTION_TITLE = "title";
    private static final String ARG_INT_EXT_TYPE = "int_ext_type";
    private static final String ARG_PRODUCT_FILTER = "product_filter";

    /**
     * Passes a null filter, so the first tap creates one with color type ID 0.
     */
    public static ProjectTypeFragment newInstance(String title, AppData.IntExtType intExtType) {
        return newInstance(title, intExtType, null);
    }

    public static ProjectTypeFragment newInstance(String title, AppData.IntExtType intExtType, ProductFilter productFilter) {
        ProjectTypeFragment fragment = new ProjectTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        args.putSerializable(ARG_INT_EXT_TYPE, intExtType);
        args.putSerializable(ARG_PRODUCT_FILTER, productFilter);
        fragment.setArguments(args);
        return fragment;
    }

    private AppData.IntExtType _intExtType;
    private TypefaceCache _typeFaceCache;
    private BrandedProjectTypeAdapter _adapter;
    /**
     * Public and reused across taps: after going back and tapping again, projectType is
     * overwritten on the same filter that was handed to the next screen.
     */
    public ProductFilter productFilter;

    public ProjectTypeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context activity) {
        // Throws ClassCastException unless the host is a MainActivity, and fails on null arguments
        // if the fragment was not made by newInstance.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getString(ARG_SECTION_TITLE), false);
        _intExtType = (AppData.IntExtType) getArguments().getSerializable(ARG_INT_EXT_TYPE);
        productFilter = (ProductFilter) getArguments().getSerializable(ARG_PRODUCT_FILTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _typeFaceCache = TypefaceCache.getInstance();
        _adapter = new BrandedProjectTypeAdapter(getActivity());
        // Relies on onAttach having already set _intExtType; the adapter's rows come from AppData,
        // so their order decides what onItemClick's getItem returns.
        _adapter.buildData(AppData.getInstance().projectTypesForIntExtType(_intExtType));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Drawable bgDrawable = null;

        AspectFrameLayout root;

        root = new AspectFrameLayout(getActivity());

        // A type that is neither EXTERIOR nor INTERIOR leaves bgDrawable null, and root gets no
        // background.
        if (_intExtType == AppData.IntExtType.EXTERIOR) {
            bgDrawable = getResources().getDrawable(R.drawable.products_exteriorbgwide);
        } else if (_intExtType == AppData.IntExtType.INTERIOR) {
            bgDrawable = getResources().getDrawable(R.drawable.products_interiorbgwide);
        }

        root.setBackgroundDrawable(bgDrawable);

        ListView listView = new ListView(getActivity());
        // Store builds use 32 units of side padding, others 16.
        int paddingDp = Config.IS_STORE_APP ? 32 : 16;
        listView.setPadding(Device.toPixels(paddingDp), 0, Device.toPixels(paddingDp), 0);
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(Device.toPixels(12));
        // Store builds get 24, others 12; being set last, this value replaces the 12 set just
        // above.
        int dividerHeightDp = Config.IS_STORE_APP ? 24 : 12;
        listView.setDividerHeight(Device.toPixels(dividerHeightDp));
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        listView.setLayoutParams(params);

        TextView textView = new TextView(getActivity());
        // With no matching type the text stays empty, though the view is still added and laid out.
        if (_intExtType == AppData.IntExtType.EXTERIOR) {
            textView.setText(getString(R.string.project_select_exterior_footer));
        } else if (_intExtType == AppData.IntExtType.INTERIOR) {
            textView.setText(getString(R.string.project_select_interior_footer));
        }

        textView.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
        textView.setTextColor(Config.PRODUCTS_PROJECT_TYPE_HEADING_TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.PRODUCTS_PROJECT_TYPE_HEADING_FONT_SIZE);
        textView.setGravity(Gravity.CENTER);

        if (Config.PRODUCTS_PROJECT_TYPE_HEADING_TEXT_HAS_SHADOW) {
            DrawableUtils.setShadowLayerSafely(textView, Device.toPixels(8), 0, 0, Color.BLACK);
            DrawableUtils.setShadowLayerSafely(textView, 5, 0, 0, Color.BLACK);
        }

        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Same margin rule as the finish-type screen: 65 + 48 = 113 units with the navbar flag,
        // otherwise 48.
        int topMargin = 0;
        if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            topMargin += 65;
        }
        topMargin += 48;

        textViewParams.setMargins(Device.toPixels(16), Device.toPixels(topMargin), Device.toPixels(16), 0);
        textView.setLayoutParams(textViewParams);

        // Adding the text second makes the FrameLayout draw it above the list.
        root.addView(listView);
        root.addView(textView);

        // Runs each time the view is created, including on return from the back stack, so the
        // screen is tracked again then; any type other than INTERIOR is reported as exterior.
        AnalyticsManager.getInstance().trackScreen(String.format("Projects - select project type - %s", _intExtType == AppData.IntExtType.INTERIOR ? "interior" : "exterior"));

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds as long as the adapter's items are ProjectType objects built from
        // projectTypesForIntExtType.
        ProjectType projectType = (ProjectType) _adapter.getItem(position);

        if (productFilter == null) {
            // A new filter starts with brand ALL, the color type with ID 0 and both flags false;
            // ProjectColorTypeFragment then replaces the color type once a finish is picked.
            productFilter = new ProductFilter(projectType,
                    AppData.BrandType.ALL,
                    AppData.getInstance().colorTypeWithID(0),
                    _intExtType, false, false);
        } else {
            productFilter.projectType = projectType;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = ProjectColorTypeFragment.newInstance(
                "Finish Type",
                _intExtType,
                productFilter);
        fragmentTransaction.replace(R.id.container, fragment);
        // Keeps this screen on the back stack so Back returns here from the finish-type picker.
        fragmentTransaction.addToBackStack(null).commit();
    }


}
