/*
 * Shows a list of solutions under a header holding two filter spinners, one for problem type and
 * one for timber type, and rebuilds the list whenever either spinner changes. onCreate fills the
 * list adapter with every solution before onCreateView attaches it, so the screen first shows the
 * unfiltered list. Both spinners report to the same listener, which keeps the last choice of each
 * in the fragment's two current-type fields, so the two filters combine. Each spinner's adapter
 * puts an "- Any -" row at position 0 ahead of its real types. Tapping a solution row swaps in the
 * detail fragment on the back stack.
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
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.SolutionsAdapter;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.ProblemType;
import au.com.fenratro.library.models.Solution;
import au.com.fenratro.library.models.SolutionFilter;
import au.com.fenratro.library.models.TimberType;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;

import java.util.List;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class SolutionListFragment
        extends Fragment
        implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * Bundle key under which newInstance stores the title; onAttach reads it back to pass to the
     * host activity.
     */
    private static final String ARG_SECTION_TITLE = "title";

    private CustomSpinnerAdapter _problemTypeAdapter;
    private CustomSpinnerAdapter _timberTypeAdapter;
    private SolutionsAdapter _adapter;
    private TypefaceCache _typeFaceCache;
    /**
     * Last problem type picked; null until one is picked and again after the "- Any -" row is
     * chosen.
     */
    private ProblemType _currentProblemType;
    /**
     * Last timber type picked, with the same null rule as the problem type.
     */
    private TimberType _currentTimberType;

    /**
     * The title goes into the arguments Bundle, which Android keeps when it recreates the
     * fragment, rather than into a field.
     */
    public static SolutionListFragment newInstance(String title) {
        SolutionListFragment fragment = new SolutionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        ((MainActivity)activity).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _typeFaceCache = TypefaceCache.getInstance();

        _adapter = new SolutionsAdapter(getActivity());

        _adapter.buildData(AppData.getInstance().solutions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts as the action bar height, which reads 0 if the bar has not been laid out yet; it
        // only sets the header height when the resize flag is on.
        int navBarheight = ((MainActivity)getActivity()).getSupportActionBar().getHeight();
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(getActivity());
        header.setBackgroundDrawable(getResources().getDrawable(R.drawable.woodbg_tall));
        header.setOrientation(LinearLayout.VERTICAL);

        // One params object is shared by both spinner rows: with the resize flag each row is a
        // fixed Device.toPixels(50) tall and sits at the bottom, otherwise weight 1 splits the
        // header height evenly between them.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            p.gravity = Gravity.BOTTOM;
            p.height = Device.toPixels(50);
        }
        else {
            p.gravity = Gravity.CENTER_VERTICAL;
            p.weight = 1;
        }

        SpinnerLayout problemTypeSpinnerLayout = new SpinnerLayout(getActivity());
        problemTypeSpinnerLayout._textView.setText("Problem");
        problemTypeSpinnerLayout.setLayoutParams(p);

        _problemTypeAdapter = new CustomSpinnerAdapter(getActivity(), AppData.getInstance().problemTypes);
        problemTypeSpinnerLayout._spinner.setAdapter(_problemTypeAdapter);
        // Both spinners use this fragment as listener, so onItemSelected tells them apart by which
        // adapter they hold.
        problemTypeSpinnerLayout._spinner.setOnItemSelectedListener(this);

        SpinnerLayout timberTypeSpinnerLayout = new SpinnerLayout(getActivity());
        timberTypeSpinnerLayout._textView.setText("Timber");
        timberTypeSpinnerLayout.setLayoutParams(p);

        _timberTypeAdapter = new CustomSpinnerAdapter(getActivity(), AppData.getInstance().timberTypes);
        timberTypeSpinnerLayout._spinner.setAdapter(_timberTypeAdapter);
        timberTypeSpinnerLayout._spinner.setOnItemSelectedListener(this);

        header.addView(problemTypeSpinnerLayout);
        header.addView(timberTypeSpinnerLayout);

        //set fixed header height for image header
        if (Config.SOLUTIONS_HEADER_DRAWABLE_HAS_FIXED_HEIGHT) {
            // The same amount is added to navBarheight so that, if the resize block below also
            // runs, the header covers the action bar plus the image; e.g. a 168 px bar and 300 px
            // from toPixels(100) give 468 px.
            AbsListView.LayoutParams horizontalLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            horizontalLayoutParams.height = Device.toPixels(100);
            header.setLayoutParams(horizontalLayoutParams);

            navBarheight += Device.toPixels(100);
        }

        // This runs after the fixed-height block, so its params replace those, and the header
        // height ends up as navBarheight.
        if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            AbsListView.LayoutParams horizontalLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            horizontalLayoutParams.height = navBarheight;
            header.setLayoutParams(horizontalLayoutParams);
            header.setGravity(Gravity.BOTTOM);
        }


        ListView listView = new ListView(getActivity());
        // The header is added before setAdapter, as older ListView versions require. It is not
        // selectable, so a tap on it opens no solution.
        listView.addHeaderView(header, null, false);
        // A transparent selector keeps rows from showing a highlight when tapped.
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        listView.setLayoutParams(params);

        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(this);

        mainLayout.addView(listView);

        AnalyticsManager.getInstance().trackScreen("Problem solver - list");

        return mainLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {

        Adapter adapter = spinner.getAdapter();

        if (position == 0) {
            if (adapter == _problemTypeAdapter) {
                _currentProblemType = null;
            }
            else if(adapter == _timberTypeAdapter) {
                _currentTimberType = null;
            }
        }

        // The class check works because one adapter holds only ProblemType items and the other
        // only TimberType items.
        Object type = adapter.getItem(position);
        if (type instanceof ProblemType) {
            _currentProblemType = (ProblemType)type;
        }

        if (type instanceof TimberType) {
            _currentTimberType = (TimberType)type;
        }

        SolutionFilter filter = new SolutionFilter(_currentProblemType, _currentTimberType);
        _adapter.buildData(filter.findSolutions());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Solution solution = (Solution)adapterView.getAdapter().getItem(position);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, SolutionDetailFragment.newInstance("Solution", solution))
                .addToBackStack(null)
                .commit();
    }

    /**
     * A label beside a spinner. As a non-static inner class it reads the fragment's
     * _typeFaceCache, so it must be built after onCreate.
     */
    private class SpinnerLayout extends LinearLayout {
        Spinner _spinner;
        TextView _textView;

        public SpinnerLayout(Context context) {
            super(context);

            // Store builds get wider padding and taller spinners.
            int padding = Config.IS_STORE_APP ? 32 : 16;
            setPadding(Device.toPixels(padding), 0, Device.toPixels(padding), 0);

            _spinner = new Spinner(context);

            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(0, Device.toPixels(Config.IS_STORE_APP ? 54 : 36));
            spinnerParams.weight = 1;
            spinnerParams.gravity = Gravity.CENTER;
            _spinner.setLayoutParams(spinnerParams);
            _spinner.setBackgroundDrawable(Config.SOLUTIONS_FILTER_BUTTON_BG_IMAGE);

            _textView = new TextView(context);
            _textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            _textView.setTextColor(Config.SOLUTIONS_FILTER_LABEL_COLOR);
            if (!Config.IS_STORE_APP) {
                _textView.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
            }
            // The minimum width lets the two spinners line up even though "Problem" and "Timber"
            // differ in length; the spinner's weight 1 takes the remaining width.
            _textView.setMinWidth(Device.toPixels(120));
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER_VERTICAL;
            _textView.setLayoutParams(textViewParams);

            addView(_textView);
            addView(_spinner);
        }
    }

    /**
     * Wraps a list of problem or timber types and adds one leading "- Any -" row, so every real
     * item sits one position later. E.g. four types give a count of 5, and position 3 returns
     * _data index 2.
     */
    private class CustomSpinnerAdapter extends BaseAdapter {
        private Context _context;
        private List<?> _data;

        public CustomSpinnerAdapter(Context context, List<?> data) {
            _context = context;
            _data = data;
        }


        // one extra row for the leading "- Any -" entry
        @Override
        public int getCount() {
            return _data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return "- Any -";
            }
            return _data.get(position -1);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so callers tell rows apart by position.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new SpinnerDropDownLayoutInternal(_context);
            }

            Object item = getItem(position);

            String text = null;
            if(item instanceof ProblemType) {
                text = ((ProblemType)item).name;
            }
            else if (item instanceof TimberType) {
                text = ((TimberType)item).name;
            }
            else {
                text = (String)item;
            }

            ((SpinnerDropDownLayoutInternal)convertView)._textView.setText(text);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new SpinnerLayoutInternal(_context);
            }

            Object item = getItem(position);

            String text = null;
            if(item instanceof ProblemType) {
                text = ((ProblemType)item).name;
            }
            else if (item instanceof TimberType) {
                text = ((TimberType)item).name;
            }
            else {
                text = (String)item;
            }

            ((SpinnerLayoutInternal)convertView)._textView.setText(text);

            return convertView;
        }

        /**
         * Closed spinner face: the label's weight of 1 takes the free width and pushes the arrow
         * to the right edge.
         */
        private class SpinnerLayoutInternal extends LinearLayout {
            ImageView _icon;
            TextView _textView;

            public SpinnerLayoutInternal(Context context) {
                super(context);

                int padding = Config.IS_STORE_APP ? 16 : 8;
                setPadding(Device.toPixels(padding), 0, Device.toPixels(padding), 0);

                _textView = new TextView(context);
                _textView.setTextColor(Config.FIELD_TEXT_COLOR);
                _textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 26 : 18);
                if (!Config.IS_STORE_APP) {
                    _textView.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Demi.ttf"));
                }
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textViewParams.weight = 1;
                _textView.setLayoutParams(textViewParams);

                _icon = new ImageView(context);
                _icon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imageParams.gravity = Gravity.CENTER_VERTICAL;
                _icon.setLayoutParams(imageParams);

                addView(_textView);
                addView(_icon);
            }
        }

        /**
         * Dropdown row: the selector gives a white background with a pressed state, and the
         * label's top and bottom margins equal the side padding.
         */
        private class SpinnerDropDownLayoutInternal extends FrameLayout {
            TextView _textView;

            public SpinnerDropDownLayoutInternal(Context context) {
                super(context);

                int padding = Config.IS_STORE_APP ? 16 : 8;
                setBackgroundDrawable(DrawableUtils.getDrawableSelector(context, Color.WHITE, R.drawable.list_pressed_holo_light));
                setPadding(Device.toPixels(padding), 0, Device.toPixels(padding), 0);

                _textView = new TextView(context);
                _textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 26 : 18);
                if (!Config.IS_STORE_APP) {
                    _textView.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
                }
                LayoutParams labelParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                labelParams.setMargins(0, Device.toPixels(padding), 0, Device.toPixels(padding));
                _textView.setLayoutParams(labelParams);

                addView(_textView);
            }
        }
    }
}
