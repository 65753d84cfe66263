/*
 * Shows products in a grid with a filter bar above it, and hands the tapped product to a delegate.
 * newInstance stores an optional ProductFilter in the arguments; onAttach reads it and onCreate
 * fills the adapter from it, or from every AppData product when it is null. The filter bar reports
 * edits through filterChanged, which rebuilds the adapter and saves the colour and
 * interior/exterior choices to SettingsManager.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import au.com.fenratro.library.adapters.ProductChooserAdapter;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.views.FilterChangeListener;
import au.com.fenratro.library.views.ProductFilterView;
import au.com.fenratro.library.views.ResizingGridView;

import java.lang.ref.WeakReference;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class ProductChooserFragment extends Fragment implements FilterChangeListener
{
    private static final String ARG_FILTER = "product_filter";

    public interface ProductChooserDelegate
    {
        public void productChosen(ProductChooserFragment productChooserFragment, Product product);
    }

    /**
     * Held weakly so the fragment does not keep its delegate alive; it is set by the caller after
     * creation. Taps are ignored while it is null or has been cleared.
     */
    public WeakReference<ProductChooserDelegate> delegate;

    private ProductChooserAdapter _adapter;
    private ProductFilter _productFilter;

    public static ProductChooserFragment newInstance(ProductFilter productFilter)
    {
        ProductChooserFragment f = new ProductChooserFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER, productFilter);
        f.setArguments(args);
        return f;
    }

    /**
     * A null filter makes onCreate list every product from AppData.
     */
    public static ProductChooserFragment newInstance()
    {
        return newInstance(null);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Read again on each attach, so a re-created fragment recovers the serialized filter from
        // its arguments.
        _productFilter = (ProductFilter)getArguments().getSerializable(ARG_FILTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _adapter = new ProductChooserAdapter(this.getActivity());

        if (_productFilter != null)
        {
            _adapter.buildData(_productFilter.findProducts());
        }
        else
        {
            _adapter.buildData(au.com.fenratro.library.models.AppData.getInstance().products);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout v = new LinearLayout(this.getActivity());
        v.setBackgroundColor(Config.WINDOW_BG_COLOR);
        v.setOrientation(LinearLayout.VERTICAL);

        ResizingGridView gridView = new ResizingGridView(this.getActivity());
        gridView.setSelector(this.getResources().getDrawable(android.R.color.transparent));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lp);

        // Three columns in the store app and two otherwise; the store app also adds 32dp of bottom
        // padding below.
        gridView.setNumColumns(Config.IS_STORE_APP ? 3 : 2);

        // This fragment is passed as the FilterChangeListener, so edits in the bar come back to
        // filterChanged.
        ProductFilterView productFilterView = new ProductFilterView(this.getActivity(), null, this, true, true);
        productFilterView.setNewFilter(_productFilter);

        gridView.setAdapter(_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                if (delegate != null && delegate.get() != null) {
                    delegate.get().productChosen(ProductChooserFragment.this, product);
                }
            }
        });

        // With clipToPadding off, the 32dp bottom padding in the store app lets the last row
        // scroll up clear of the screen edge.
        gridView.setClipToPadding(false);

        if (Config.IS_STORE_APP) {
            gridView.setPadding(0, 0, 0, Device.toPixels(32));
        }


        v.addView(productFilterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        v.addView(gridView);

        au.com.fenratro.library.AnalyticsManager.getInstance().trackScreen("Product chooser - popup");

        return v;
    }

    /**
     * Calls findProducts directly, so this expects a non-null filter. It replaces the grid
     * contents and saves colorType and intExtType as the stored filter settings.
     */
    public void filterChanged(ProductFilter updatedFilter)
    {
        _productFilter = updatedFilter;

        _adapter.buildData(_productFilter.findProducts());

        au.com.fenratro.library.SettingsManager.getInstance().setColourTypeFilter(_productFilter.colorType);
        au.com.fenratro.library.SettingsManager.getInstance().setIntExtFilter(_productFilter.intExtType);
    }
}
