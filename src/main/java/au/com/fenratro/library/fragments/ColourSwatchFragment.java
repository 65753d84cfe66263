/*
 * Shows a product's colour swatches in a grid for picking. newInstance puts the product and a
 * no-colour flag into the arguments. onAttach reads them and copies the swatch list, onCreate
 * optionally prepends a nameless swatch and feeds the list to a ColourSwatchAdapter, and
 * onCreateView builds the grid with a disclaimer footer. A tapped cell's position indexes the same
 * list the adapter was built from, and that swatch is passed to a weakly held delegate.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.adapters.ColourSwatchAdapter;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.Swatch;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.ResizingGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class ColourSwatchFragment extends Fragment {

  private static final String ARG_PRODUCT = "product";
  private static final String ARG_NO_COLOUR_OPTION = "hasNoColourOption";

  private Product _product;
  private boolean _hasNoColourOption;

  /**
   * Shallow copy of product.swatches made with ArrayList.clone, so inserting the no-colour entry
   * leaves the product's own list unchanged while the Swatch objects are shared.
   */
  private ArrayList<Swatch> _swatches;

  private TypefaceCache _typefaceCache;

  /**
   * Held weakly so this fragment does not keep the chooser alive; clicks are dropped when the
   * field is null or its referent has been cleared.
   */
  public WeakReference<ColourSwatchFragmentDelegate> delegate;

  private ColourSwatchAdapter _adapter;

  public static ColourSwatchFragment newInstance(Product product, boolean hasNoColourOption) {
    ColourSwatchFragment fragment = new ColourSwatchFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_PRODUCT, product);
    args.putBoolean(ARG_NO_COLOUR_OPTION, hasNoColourOption);
    fragment.setArguments(args);
    return fragment;
  }

  public ColourSwatchFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Arguments must come from newInstance; onAttach runs before onCreate, so _swatches and the
    // flag are ready when onCreate uses them.
    _product = (Product) getArguments().getSerializable(ARG_PRODUCT);
    _swatches = (ArrayList<Swatch>) _product.swatches.clone();
    _hasNoColourOption = getArguments().getBoolean(ARG_NO_COLOUR_OPTION);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The nameless swatch goes to index 0 before buildData, so grid position 0 is the no-colour
    // choice; for example four product swatches give five cells, and position 3 maps to the
    // product's third swatch.
    if (_hasNoColourOption) {
      Swatch noColourSwatch = new Swatch();
      noColourSwatch.name = null;
      _swatches.add(0, noColourSwatch);
    }

    _typefaceCache = TypefaceCache.getInstance();

    _adapter = new ColourSwatchAdapter(getActivity());
    _adapter.buildData(_swatches);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout linearLayout = new LinearLayout(getActivity());
    linearLayout.setBackgroundColor(Config.WINDOW_BG_COLOR);
    linearLayout.setOrientation(LinearLayout.VERTICAL);

    // Swatches grid
    ResizingGridView extGridView = new ResizingGridView(getActivity());
    extGridView.setSelector(getResources().getDrawable(android.R.color.transparent));
    extGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    // Store builds use three columns and a 64 pixel bottom padding, others two columns and none;
    // with clipping off, the last rows can scroll up out of that padding.
    extGridView.setNumColumns(Config.IS_STORE_APP ? 3 : 2);

    int padding = Config.IS_STORE_APP ? 64 : 0;
    extGridView.setClipToPadding(false);
    extGridView.setPadding(Device.toPixels(0), 0, 0, padding);

    TextView textView = new TextView(getActivity());
    textView.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
    textView.setText("Colours shown are as close as possible to actual colours. Colours will vary when viewing colours on your screen and on different types of timbers. We recommend that you test your colour selection at home prior to full application.");
    textView.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
    textView.setGravity(Gravity.CENTER);
    extGridView.addFooterView(textView);

    extGridView.setAdapter(_adapter);

    extGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (delegate != null && delegate.get() != null) {
          delegate.get().swatchChosen(ColourSwatchFragment.this, _swatches.get(position));
        }
      }
    });

    linearLayout.addView(extGridView);

    AnalyticsManager.getInstance().trackScreen("Colour swatch - popup");

    return linearLayout;
  }

  public interface ColourSwatchFragmentDelegate {
    public void swatchChosen(final ColourSwatchFragment colourSwatchFragment, final Swatch swatch);
  }

}
