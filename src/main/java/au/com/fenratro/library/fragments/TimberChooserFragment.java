/*
 * Shows the timbers passed in its arguments as a two-column grid and reports the tapped timber to
 * a delegate. onAttach reads the serialized list, onCreate hands it to the adapter, and
 * onCreateView binds the adapter to the grid. The delegate is held weakly and is set by the caller
 * from outside.
 */
package au.com.fenratro.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.adapters.VisualiserTimberAdapter;
import au.com.fenratro.library.models.VisualiserTimber;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.ResizingGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import utils.Config;

public class TimberChooserFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Held weakly so the fragment does not keep its receiver alive. Taps are ignored while it is
     * unset or has been collected.
     */
    public WeakReference<TimberChooserDelegate> delegate;

    private static final String ARG_TIMBERS = "timbers";

    private ArrayList<VisualiserTimber> _timbers;
    private TypefaceCache _typefaceCache;

    private VisualiserTimberAdapter _adapter;

    /**
     * The list must be serializable into the arguments, because onAttach reads it back from there.
     */
    public static TimberChooserFragment newInstance(ArrayList<VisualiserTimber> timbers) {
        TimberChooserFragment fragment = new TimberChooserFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TIMBERS, timbers);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreate, so the list is ready when the adapter is built.
        _timbers = (ArrayList<VisualiserTimber>)getArguments().getSerializable(ARG_TIMBERS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _typefaceCache = TypefaceCache.getInstance();
        _adapter = new VisualiserTimberAdapter(getActivity());

        _adapter.buildData(_timbers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setBackgroundColor(Config.WINDOW_BG_COLOR);
        root.setOrientation(LinearLayout.VERTICAL);

        ResizingGridView timbersGV = new ResizingGridView(getActivity());
        // A transparent selector means a tapped cell shows no highlight.
        timbersGV.setSelector(getResources().getDrawable(android.R.color.transparent));
        timbersGV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        timbersGV.setNumColumns(2);
        timbersGV.setAdapter(_adapter);
        timbersGV.setOnItemClickListener(this);

        root.addView(timbersGV);
        AnalyticsManager.getInstance().trackScreen("Visualiser Timber chooser - popup");

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (delegate != null && delegate.get() != null) {
            // The position indexes the adapter's own data, which was built from _timbers.
            delegate.get().timberChosen(this, (VisualiserTimber)_adapter.getItem(position));
        }
    }

    public interface TimberChooserDelegate {
        void timberChosen(TimberChooserFragment sender, VisualiserTimber chosenTimber);
    }
}
