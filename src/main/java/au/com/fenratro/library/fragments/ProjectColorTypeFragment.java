/*
 * Shows a finish-type picker: three fixed text rows over an interior or exterior background with a
 * heading, and turns a tapped row into a color type that is stored in a ProductFilter before the
 * container is replaced with a product list. newInstance packs the title, interior/exterior type
 * and optional filter into the arguments. onAttach reads them back and builds the row labels, and
 * onCreate hands those labels to the adapter, so it depends on onAttach having run first.
 * onCreateView builds every view in code, and onItemClick completes the filter and navigates with
 * a back-stack entry.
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
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.BrandedProjectColorTypeAdapter;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import java.util.ArrayList;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class ProjectColorTypeFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * Bundle keys shared by newInstance and onAttach; both sides must use the same strings or the
     * values read back as null.
     */
    private static final String ARG_SECTION_TITLE = "title";
    private static final String ARG_INT_EXT_TYPE = "int_ext_type";
    private static final String ARG_PRODUCT_FILTER = "product_filter";

    /**
     * Passes a null filter, so onItemClick later builds a fresh ProductFilter instead of updating
     * one.
     */
    public static ProjectColorTypeFragment newInstance(String title, AppData.IntExtType intExtType) {
        return newInstance(title, intExtType, null);
    }

    /**
     * A null productFilter is stored as is and comes back as null in onAttach.
     */
    public static ProjectColorTypeFragment newInstance(String title, AppData.IntExtType intExtType, ProductFilter productFilter) {
        ProjectColorTypeFragment fragment = new ProjectColorTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        args.putSerializable(ARG_INT_EXT_TYPE, intExtType);
        args.putSerializable(ARG_PRODUCT_FILTER, productFilter);
        fragment.setArguments(args);
        return fragment;
    }

    private AppData.IntExtType _intExtType;
    /**
     * Holds the argument filter or null; onItemClick sets or creates it and reuses it on later
     * taps, so picking again after going back overwrites colorType on the same object.
     */
    private ProductFilter _filter;
    /**
     * Row labels; their order is what onItemClick's switch maps positions against.
     */
    private ArrayList<Object> _array;
    private TypefaceCache _typeFaceCache;
    private BrandedProjectColorTypeAdapter _adapter;

    public ProjectColorTypeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getString(ARG_SECTION_TITLE), false);
        _intExtType = (AppData.IntExtType) getArguments().getSerializable(ARG_INT_EXT_TYPE);
        _filter = (ProductFilter) getArguments().getSerializable(ARG_PRODUCT_FILTER);

        // Position 0 becomes clear or oil, 1 stain and 2 paint in onItemClick; reordering or
        // adding rows needs that switch changed too.
        _array = new ArrayList<>();
        _array.add("Enhance your natural timber");
        _array.add("Change the look of your timber");
        _array.add("Paint your timber");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _typeFaceCache = TypefaceCache.getInstance();
        // The fragment lifecycle calls onAttach before onCreate, so _array is already filled when
        // it reaches the adapter.
        _adapter = new BrandedProjectColorTypeAdapter(getActivity());
        _adapter.buildData(_array);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());

        // When _intExtType is neither EXTERIOR nor INTERIOR, this stays null and the root gets no
        // background.
        Drawable bgDrawable = null;

        if (_intExtType == AppData.IntExtType.EXTERIOR) {
            bgDrawable = getResources().getDrawable(R.drawable.products_exteriorbgwide);
        } else if (_intExtType == AppData.IntExtType.INTERIOR) {
            bgDrawable = getResources().getDrawable(R.drawable.products_interiorbgwide);
        }

        root.setBackgroundDrawable(bgDrawable);

        ListView listView = new ListView(getActivity());
        listView.setPadding(Device.toPixels(16), 0, Device.toPixels(16), 0);
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(Device.toPixels(12));
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // With wrap-content height and centre gravity, a short list sits in the middle of the
        // screen rather than at the top.
        params.gravity = Gravity.CENTER;
        listView.setLayoutParams(params);

        TextView textView = new TextView(getActivity());
        textView.setText("What finish are you after?");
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

        // Top margin is 65 + 48 = 113 units before conversion when the navbar flag is set,
        // otherwise 48, which keeps the heading below that bar.
        int topMargin = 0;
        if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            topMargin += 65;
        }
        topMargin += 48;

        textViewParams.setMargins(Device.toPixels(16), Device.toPixels(topMargin), Device.toPixels(16), 0);
        textView.setLayoutParams(textViewParams);


        // The heading is added after the list so the FrameLayout draws it on top.
        root.addView(listView);
        root.addView(textView);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example an EXTERIOR screen tapped at position 0 gives OIL.ordinal(), while any other
        // type, null included, gives CLEAR.ordinal(); the ordinal is turned back into a color type
        // by colorTypeWithID.
        int colorTypeID = 0;

        switch (position) {
            case 0:
                if (_intExtType == AppData.IntExtType.EXTERIOR) {
                    colorTypeID = AppData.kColorType.OIL.ordinal();
                } else {
                    colorTypeID = AppData.kColorType.CLEAR.ordinal();
                }
                break;
            case 1:
                colorTypeID = AppData.kColorType.STAIN.ordinal();
                break;
            case 2:
                colorTypeID = AppData.kColorType.PAINT.ordinal();
                break;
            default:
                colorTypeID = 0;
                break;
        }

        if (_filter == null) {
            // A fresh filter has a null project type, brand ALL and both flags false, so the
            // product list below receives a null projectType in that case.
            _filter = new ProductFilter(null,
                        AppData.BrandType.ALL,
                        AppData.getInstance().colorTypeWithID(colorTypeID),
                        _intExtType, false, false);
        } else {
            _filter.colorType = AppData.getInstance().colorTypeWithID(colorTypeID);
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = ProductListFragment.newInstance(
                "Suitable Products",
                _filter.projectType,
                _filter);
        fragmentTransaction.replace(R.id.container, fragment);
        // The back-stack entry lets Back return to this picker; getFragmentManager needs the
        // fragment still attached when the tap arrives.
        fragmentTransaction.addToBackStack(null).commit();
    }
}
