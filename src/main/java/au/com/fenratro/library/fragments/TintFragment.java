/*
 * Shows a product's drawdowns as a two-column grid of tints, with a disclaimer as a footer, and
 * reports the tapped one to a weakly held delegate. onAttach reads the product from the arguments.
 * onCreate copies its drawdowns, may add a white "No tint" entry at the front, and builds the
 * adapter from that copy. Taps index the same copy. While the grid scrolls, the adapter is told to
 * hold off loading visualisations; cells moved to the scrap heap cancel their background task.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.adapters.TintAdapter;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.ResizingGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class TintFragment extends Fragment {

    /**
     * Held weakly; taps are ignored if it is unset or has been collected.
     */
    public WeakReference<TintFragmentDelegate> delegate;

    private static final String ARG_PRODUCT = "product";

    private Product _product;
    private ArrayList<Drawdown> _drawdowns;
    private TintAdapter _adapter;
    private TypefaceCache _typefaceCache;

    public static TintFragment newInstance(Product product) {
        TintFragment fragment = new TintFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Read in onAttach so the product is available when onCreate builds the drawdown list.
        _product = (Product)getArguments().getSerializable(ARG_PRODUCT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _typefaceCache = TypefaceCache.getInstance();

        boolean addNoTintEntry = true;
        // A copy, so the catalogue's product keeps its own drawdowns. The product must have at
        // least one drawdown; an empty list makes get(0) throw.
        _drawdowns = new ArrayList<>(_product.drawdowns);
        Drawdown firstDrawdown = _drawdowns.get(0);
        if (firstDrawdown != null) {
            // A first drawdown without a tint name counts as the untinted entry already, so no
            // extra entry is added.
            if (firstDrawdown.tintName == null) {
                addNoTintEntry = false;
            } else {
                // A first entry already coloured "#ffffff" in any letter case also counts as
                // untinted. For example, "#FFFFFF" compares equal and no entry is added, while
                // "#336699" gets a white entry placed ahead of it.
                if (firstDrawdown.rgbHexString.compareToIgnoreCase("#ffffff") == 0) {
                    addNoTintEntry = false;
                }
            }
        } else {
            addNoTintEntry = false;
        }

        // A white "No tint" entry goes first, unless the first drawdown has no tint name or is already white
        if (addNoTintEntry) {
            // The added entry has a null tintName, which matches the untinted test above, and a
            // white colour.
            Drawdown noTintDrawdown = new Drawdown();
            noTintDrawdown.tintName = null;
            noTintDrawdown.rgbHexString = "#ffffff";

            // Inserted into the copy, so the adapter below and the tap handler both see the extra
            // entry at position 0.
            _drawdowns.add(0, noTintDrawdown);
        }

        // Built after the optional insert so the grid positions line up with _drawdowns.
        _adapter = new TintAdapter(getActivity());
        _adapter.buildData(_product, _drawdowns);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setBackgroundColor(Config.WINDOW_BG_COLOR);
        root.setOrientation(LinearLayout.VERTICAL);

        ResizingGridView tintsGV = new ResizingGridView(getActivity());
        tintsGV.setSelector(getResources().getDrawable(android.R.color.transparent));
        tintsGV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tintsGV.setNumColumns(2);

        TextView disclaimerTV = new TextView(getActivity());
        disclaimerTV.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
        disclaimerTV.setText("Colours shown are as close as possible to actual colours. Colours will vary when viewing colours on your screen and on different types of timbers. We recommend that you test your colour selection at home prior to full application.");
        disclaimerTV.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
        disclaimerTV.setGravity(Gravity.CENTER);

        // The disclaimer is a grid footer, added before the adapter is set.
        tintsGV.addFooterView(disclaimerTV);
        tintsGV.setAdapter(_adapter);
        tintsGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (delegate != null && delegate.get() != null) {
                    // The position indexes _drawdowns directly, so it relies on the list order the
                    // adapter was built from.
                    delegate.get().tintChosen(TintFragment.this, _drawdowns.get(position));
                }
            }
        });

        // When a cell goes to the scrap heap, the async task of its ViewHolder is cancelled, so
        // work for a recycled cell does not keep running.
        tintsGV.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view != null && view.getTag() != null) {
                    ((TintAdapter.ViewHolder)view.getTag()).cancelAsyncTask();
                }
            }
        });

        tintsGV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loading is paused during flings and finger scrolls.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    _adapter.canLoadVisualisation = false;
                } else {
                    // Once scrolling stops, loading is allowed again and the visible cells are
                    // rebound, so they can start loading visualisations.
                    _adapter.canLoadVisualisation = true;
                    _adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        root.addView(tintsGV);
        AnalyticsManager.getInstance().trackScreen("Tints - popup");

        return root;
    }

    public interface TintFragmentDelegate {
        void tintChosen(TintFragment sender, Drawdown chosenDrawdown);
    }
}
