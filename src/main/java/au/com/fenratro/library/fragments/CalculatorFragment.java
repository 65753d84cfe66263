/*
 * Builds a paint calculator screen entirely in code. It turns a room length, width and coat count
 * into whole litres and adds that quantity, for the chosen product and tint, to the shopping list.
 * Arguments from newInstance are read in onAttach, and onCreate restores the last dimensions and
 * sets up the coats adapter. onCreateView then creates the fields that calculate() reads, so
 * calculate() can only run once the view exists. Edits to either dimension field, a coats
 * selection, and each product, tint or swatch pick from the chooser all end in calculate(). That
 * method rewrites the shared length, width and area state and the result labels, while the spinner
 * and the picks set coats and coverage. The same class works as a full screen that opens its own
 * chooser dialog, or as a popup inside a chooser, where the product row cannot be tapped.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.CalculatorSpinnerAdapter;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.models.Swatch;
import au.com.fenratro.library.utils.DialogUtils;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.MyListButton;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

/**
 * Acts as the chooser's delegate for product, tint and colour swatch picks, and as the listener
 * for both dimension fields and the coats spinner. Every one of these paths ends in calculate().
 */
public class CalculatorFragment extends Fragment implements TextWatcher,
        ProductChooserFragment.ProductChooserDelegate,
        AdapterView.OnItemSelectedListener,
        TintFragment.TintFragmentDelegate,
        ColourSwatchFragment.ColourSwatchFragmentDelegate {

    /**
     * Bundle keys written by newInstance and read back in onAttach. The tint is written with
     * putSerializable and read back with getString.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_TINT = "tintName";
    private static final String ARG_IS_POPUP = "is_popup";

    /**
     * Null until a product arrives through the arguments or is picked in the chooser. While it is
     * null, the My List button only shows the no-product dialog.
     */
    private Product _selectedProduct = null;
    /**
     * Used until a product, given or chosen, replaces it with the product's coverage.
     */
    private float _coverage = 8; // m2 per litre

    /**
     * Length times width in square metres. It is recomputed by every calculate() call.
     */
    private float _area;
    /**
     * Last valid length and width in metres. They start from the values saved in SettingsManager
     * and keep their old value while a field is empty.
     */
    private float _length;
    private float _width;
    /**
     * Stays 2 until the coats spinner reports a selection or a product sets minCoats.
     */
    private float _coats = 2;
    /**
     * Shown under the product name and passed with the product when it is added to the list. It is
     * null when the product has no tint or colour.
     */
    private String _tintName;

    /**
     * Result labels: area, litres and coverage, from top to bottom of the results box.
     */
    private InnerTextView _litresLabel;
    private InnerTextView _areaLabel;
    private InnerTextView _coverageLabel;

    /**
     * Assigned inside CalculatorInputView's constructor, not here or in onCreate, so they are null
     * until the input form has been built.
     */
    private InnerEditTextView _lengthField;
    private InnerEditTextView _widthField;
    private Spinner _coatsSpinner;

    /**
     * Holds the coat counts shown by the spinner. getItem returns an Integer that onItemSelected
     * unboxes into _coats.
     */
    private CalculatorSpinnerAdapter _coatsAdapter;

    private TextView _productName;
    private TextView _colourName;
    private ImageView _productIcon;

    private TypefaceCache _typefaceCache;

    /**
     * Target of showTints, showColourSwatch, setTitle and dismiss during a product pick, and of
     * dismiss from the My List dialogs.
     */
    private ProductChooserNavFragment _productChooserNavFragment;
    private boolean _isPopup;
    /**
     * Held weakly so this fragment does not keep its target alive. When it is unset or has been
     * cleared, the My List button writes to MyList itself.
     */
    public WeakReference<CalculatorDelegate> delegate;

    /**
     * Creates the calculator with no product and no tint, so the product row starts with "Select
     * Product".
     */
    public static CalculatorFragment newInstance(String title, boolean isPopup) {
        return newInstance(title, null, null, isPopup);
    }

    /**
     * Packs every argument into the fragment's Bundle. The product may be null and is stored as a
     * Serializable.
     */
    public static CalculatorFragment newInstance(String title, Product product, String tintName, boolean isPopup) {
        CalculatorFragment fragment = new CalculatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_TINT, tintName);
        args.putSerializable(ARG_PRODUCT, product);
        args.putBoolean(ARG_IS_POPUP, isPopup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A null title (the popup) skips notifying the activity; with a title this is the drawer's
        // Calculator section.
        if (getArguments().getString(ARG_TITLE) != null)
            ((MainActivity) getActivity()).onSectionAttached(getArguments().getString(ARG_TITLE), true);
        // Read here because onAttach runs before onCreate, and onCreate already needs
        // _selectedProduct and _isPopup.
        _selectedProduct = (Product) getArguments().getSerializable(ARG_PRODUCT);
        _isPopup = getArguments().getBoolean(ARG_IS_POPUP);
        _tintName = getArguments().getString(ARG_TINT, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, because the Inner and Divider view classes read it in
        // their constructors.
        _typefaceCache = TypefaceCache.getInstance();

        // In popup mode no chooser is created: the field holds the popup showing this calculator,
        // which the My List dialogs close. Tapping the swatch area is only wired up outside it.
        if (!_isPopup) {
            _productChooserNavFragment = ProductChooserNavFragment.newInstance("Choose Product");
        } else {
            _productChooserNavFragment = (ProductChooserNavFragment) getParentFragment();
        }

        // Restores the dimensions that calculate() saved last time, so the fields reopen with the
        // previous room size.
        _length = SettingsManager.getInstance().getCalculatorLength();
        _width = SettingsManager.getInstance().getCalculatorWidth();

        _coatsAdapter = new CalculatorSpinnerAdapter(getActivity());
        // With no product, the adapter gets the range 1 to 1 until a product supplies its own
        // minCoats and maxCoats.
        _coatsAdapter.setNumItems(1, 1);
        // A product given from the start, as in the popup, applies its coat range and coverage.
        if (_selectedProduct != null) {
            _coatsAdapter.setNumItems(_selectedProduct.minCoats, _selectedProduct.maxCoats);
            _coats = _selectedProduct.minCoats;
            _coverage = _selectedProduct.coverage;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initialize UI
        ScrollView scrollView = new ScrollView(getActivity());
        // Focusable in touch mode so that it can take focus at the end of onCreateView instead of
        // a text field.
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setFocusable(true);

        LinearLayout rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The id comes from the view's hashCode because the layout is built in code without
        // resource ids.
        rootLayout.setId(rootLayout.hashCode());

        // The action bar's current height, used only as the height of the white spacer below.
        int actionBarHeight = ((MainActivity) getActivity()).getSupportActionBar().getHeight();

        if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG && !_isPopup) {
            View view = new View(getActivity());
            view.setBackgroundColor(Color.WHITE);

            rootLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
        }

        FrameLayout swatchBtn = new FrameLayout(getActivity());
        // Store builds use twice the padding: 16 and 32 instead of 8 and 16.
        swatchBtn.setPadding(Device.toPixels(Config.IS_STORE_APP ? 16 : 8), Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(Config.IS_STORE_APP ? 16 : 8), Device.toPixels(Config.IS_STORE_APP ? 32 : 16));
        if (!_isPopup) {
            swatchBtn.setClickable(true);

            swatchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the chooser dialog first and then loads its product list. The filter
                    // covers all brands and uses the colour-type and IntExt filters saved in
                    // SettingsManager.
                    _productChooserNavFragment.show(getChildFragmentManager(), "productChooserDialogFragment");
                    _productChooserNavFragment.showProductChooser(new WeakReference<ProductChooserFragment.ProductChooserDelegate>(CalculatorFragment.this),
                            new ProductFilter(null, AppData.BrandType.ALL, SettingsManager.getInstance().getColourTypeFilter(), SettingsManager.getInstance().getIntExtFilter(), true, false));
                }
            });
        }

        // The foreground selector draws the pressed highlight over the whole row.
        swatchBtn.setForeground(DrawableUtils.getDrawableSelector(getActivity(), 0xFFFFFFFF, R.drawable.list_pressed_holo_light));

        LinearLayout swatchLayout = new LinearLayout(getActivity());
        swatchLayout.setBackgroundColor(Color.WHITE);
        swatchLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _productIcon = new ImageView(getActivity());
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(Device.toPixels(Config.IS_STORE_APP ? 150 : 100), Device.toPixels(Config.IS_STORE_APP ? 150 : 100));
        _productIcon.setLayoutParams(imageLp);
        Drawable chooseDrawable = getResources().getDrawable(R.drawable.products_choose);
        // Placeholder shown until the product image arrives. The LightingColorFilter multiplies
        // each colour channel by zero and adds nothing, drawing the icon black with its alpha
        // kept.
        chooseDrawable.setColorFilter(new LightingColorFilter(0xFF000000, 0x00000000));
        _productIcon.setImageDrawable(chooseDrawable);
        swatchLayout.addView(_productIcon);

        _productName = new TextView(getActivity());
        if (_selectedProduct == null)
            _productName.setText("Select Product");
        else {
            _productName.setText(_selectedProduct.name);

            _productIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call, so the image is requested once and not again on
                    // later layout passes.
                    _productIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // load the product image once the icon has its size
                    _selectedProduct.downloadImageAtSize(new Size(_productIcon.getWidth(), _productIcon.getHeight()), new BitmapResultHandler() {
                        @Override
                        public void onResult(Request request, Response response, Bitmap responseObject, net.velbeza.android.utilities.http.Error error) {
                            // A failed download or an empty bitmap leaves the black placeholder.
                            // Success fades the image in over 200 ms.
                            if (error == null && responseObject != null) {
                                AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
                                a.setDuration(200);
                                _productIcon.setAnimation(a);
                                _productIcon.setImageBitmap(responseObject);
                            }
                        }
                    });
                }
            });
        }

        LinearLayout nameFrame = new LinearLayout(getActivity());
        nameFrame.setOrientation(LinearLayout.VERTICAL);
        // A weight of 1 lets the name column take the remaining width, which pushes the arrow to
        // the right edge.
        swatchLayout.addView(nameFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLp.setMargins(Device.toPixels(8), 0, 0, 0);
        _productName.setTextColor(Config.BRAND_TEXT_COLOR);
        _productName.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        _productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameFrame.addView(_productName, frameLp);

        frameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLp.setMargins(Device.toPixels(8), 0, 0, 0);
        _colourName = new TextView(getActivity());
        _colourName.setText(_tintName);
        _colourName.setTextColor(Config.BRAND_TEXT_COLOR);
        _colourName.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
        _colourName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameFrame.addView(_colourName, frameLp);

        if (!Config.IS_STORE_APP)
            _productName.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        // Store builds enlarge the product name to 26 sp; other builds keep 18 sp.
        _productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 26 : 18);

        ImageView moreBtn = new ImageView(getActivity());
        moreBtn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_sharp));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp.setMargins(0, Device.toPixels(6), 0, 0);
        moreBtn.setLayoutParams(lp);

        // The arrow marks the row as tappable, so it is left out of the popup, where the row has
        // no click listener.
        if (!_isPopup)
            swatchLayout.addView(moreBtn);

        swatchBtn.addView(swatchLayout);
        rootLayout.addView(swatchBtn);

        // AREAS SECTION HEADING
        DividerTextView areasSectionHeading = new DividerTextView(getActivity());
        // Store builds use 54 for the heading height; other builds use 36.
        areasSectionHeading.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Device.toPixels(Config.IS_STORE_APP ? 54 : 36)));
        areasSectionHeading.setText("AREA AND COVERAGE");
        areasSectionHeading.setTextColor(Config.CALCULATOR_LABEL_TEXT_COLOR);

        rootLayout.addView(areasSectionHeading);

        // INPUT FORM
        CalculatorInputView inputForm = new CalculatorInputView(getActivity());
        // The constructor of this form also creates _lengthField, _widthField and _coatsSpinner,
        // which the following lines use.
        inputForm.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Device.toPixels(Config.IS_STORE_APP ? 108 : 72)));

        rootLayout.addView(inputForm);

        // INPUT VALUES
        DecimalFormat df = new DecimalFormat("##.#");

        // Must come after CalculatorInputView is built. The one-decimal format turns 3.0 into "3"
        // and 12.5 into "12.5". The watcher is attached only after setText, so filling the field
        // here does not run calculate() before onActivityCreated.
        _lengthField.setText(df.format(_length));
        _lengthField.addTextChangedListener(this);

        _widthField.setText(df.format(_width));
        _widthField.addTextChangedListener(this);

        // The adapter already holds the product's coat range if a product came in the arguments.
        _coatsSpinner.setAdapter(_coatsAdapter);
        _coatsSpinner.setOnItemSelectedListener(this);

        // CALCULATION SECTION HEADING
        DividerTextView calcSectionHeading = new DividerTextView(getActivity());
        calcSectionHeading.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Device.toPixels(Config.IS_STORE_APP ? 54 : 36)));
        calcSectionHeading.setText("CALCULATION");
        calcSectionHeading.setTextColor(Config.CALCULATOR_LABEL_TEXT_COLOR);

        rootLayout.addView(calcSectionHeading);

        // CALCULATION
        LinearLayout resultsLayout = new LinearLayout(getActivity());
        // The results box uses padding of 32 in store builds and 16 in others.
        resultsLayout.setPadding(Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(Config.IS_STORE_APP ? 32 : 16));
        resultsLayout.setOrientation(LinearLayout.VERTICAL);
        resultsLayout.setBackgroundResource(R.drawable.calculator_results_bg);

        _areaLabel = new InnerTextView(getActivity());
        _areaLabel.setTextColor(Config.CALCULATOR_RESULTS_TEXT_COLOR);
        resultsLayout.addView(_areaLabel);

        _litresLabel = new InnerTextView(getActivity());

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0, Device.toPixels(Config.IS_STORE_APP ? 16 : 8));
        _litresLabel.setLayoutParams(llp);
        _litresLabel.setTextColor(Config.CALCULATOR_RESULTS_TEXT_COLOR);
        _litresLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        // These later calls win over the ones above: the litres figure ends up black at 60 sp in
        // store builds and 40 sp in others.
        _litresLabel.setTextColor(0xFF000000);
        _litresLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 60 : 40);
        _litresLabel.setGravity(Gravity.CENTER);
        resultsLayout.addView(_litresLabel);

        _coverageLabel = new InnerTextView(getActivity());
        _coverageLabel.setGravity(Gravity.CENTER);
        _coverageLabel.setTextColor(Config.CALCULATOR_RESULTS_TEXT_COLOR);

        resultsLayout.addView(_coverageLabel);

        resultsLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(resultsLayout);

        // MY LIST BUTTON
        MyListButton button = new MyListButton(getActivity(), Config.BUTTON_CORNER_RADIUS);
        // The label comes from the btn_add_to_list string resource, and the button is 108 high
        // across the full width.
        button.setPadding(Device.toPixels(48), 0, Device.toPixels(48), 0);
        button.setText(getResources().getString(R.string.btn_add_to_list));
        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.calculator_mylist_bg));
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Device.toPixels(108)));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_selectedProduct == null) {
                    DialogUtils.showNoProductSelectedDialog(getActivity());
                    return;
                }

                // A product not marked calculable adds nothing and shows no dialog.
                if (_selectedProduct.isCalculable) {

                    // The quantity uses the product's own coverage and minimum coat count with the
                    // length and width last kept by calculate(). For example, 3 by 3 m with 2
                    // coats at 8 m² per litre gives 18 / 8 = 2.25, rounded up to 3 litres.
                    float coverage = _selectedProduct.coverage;
                    // use the last valid dimensions kept by calculate()
                    final int litres = (int) Math.ceil(_length * _width * _selectedProduct.minCoats / coverage);

                    // With a live delegate, the host decides how the product is added, and none of
                    // the dialogs below are shown.
                    if (delegate != null && delegate.get() != null) {

                        delegate.get().addProductToMyList(CalculatorFragment.this, _selectedProduct, _tintName, litres);

                    } else {

                        // The lookup is keyed on both the product id and the tint name.
                        final MyListLine listLine = MyList.getInstance().lineWithProductID(_selectedProduct.id, _tintName);

                        if (listLine == null) {
                            MyList.getInstance().addOrUpdateLine(new MyListLine().initWithProductID(_selectedProduct.id, _tintName, litres));
                            // In the added dialog, the first listener dismisses the chooser, which
                            // closes the popup when this calculator is inside one. The second
                            // listener swaps the main container to My List and adds the change to
                            // the back stack, so Back returns to this screen.
                            DialogUtils.showProductAddedDialog(getActivity(), _selectedProduct.name, true,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            _productChooserNavFragment.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getFragmentManager().beginTransaction()
                                                    .replace(R.id.container, MyListFragment.newInstance("My List"))
                                                    .addToBackStack(null)
                                                    .commit();
                                        }
                                    });
                        } else {
                            // Offers to add the new litres to the quantity already listed. For
                            // example, 4 litres on the list plus 3 calculated becomes 7. The
                            // second listener only closes the dialog.
                            DialogUtils.showProductAlreadyOnListDialog(getActivity(), _selectedProduct, listLine.quantity, litres,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The existing line object is changed in place and
                                            // then passed back to MyList to be stored.
                                            listLine.quantity += litres;
                                            MyList.getInstance().addOrUpdateLine(listLine);
                                            DialogUtils.showQuantityUpdatedDialog(getActivity(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    _productChooserNavFragment.dismiss();
                                                }
                                            });
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        });

        rootLayout.addView(button);

        scrollView.addView(rootLayout);

        // Tracks the screen as "Calculator", or as "Calculator - popup" inside the popup.
        AnalyticsManager.getInstance().trackScreen(String.format("Calculator%s", _isPopup ? " - popup" : ""));

        // Clears focus from the inputs and gives it to the scroll view, so no field holds focus
        // when the screen opens.
        _widthField.clearFocus();
        _lengthField.clearFocus();
        _coatsSpinner.clearFocus();

        scrollView.requestFocus();

        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first calculation runs here, once the fields exist and hold the saved values. It
        // fills the result labels, which onCreateView left empty.
        calculate();
    }

    /**
     * Reads both fields, keeps the previous value for an empty field, saves the dimensions, and
     * writes the three labels. For example, 3 by 3 m with 2 coats at 8 m² per litre gives an area
     * of 9.0, and 18 / 8 = 2.25 rounds up to "3 litres".
     */
    private void calculate() {

        String lengthString = _lengthField.getText().toString().trim();
        String widthString = _widthField.getText().toString().trim();

        // A leading point gets a zero in front, so ".5" is parsed as "0.5".
        if (lengthString.length() != 0 && lengthString.startsWith("."))
            lengthString = "0" + lengthString;

        if (widthString.length() != 0 && widthString.startsWith("."))
            widthString = "0" + widthString;

        // Both parses share one try block. An unparsable entry in either field resets both fields
        // and both dimensions to 1.
        try {
            _length = lengthString.length() == 0 ? _length : Float.parseFloat(lengthString);
            _width = widthString.length() == 0 ? _width : Float.parseFloat(widthString);
        } catch (NumberFormatException e) {
            _lengthField.setText("1");
            _widthField.setText("1");
            _length = 1;
            _width = 1;
        }

        // Saved on every call so that onCreate can restore these values the next time the
        // calculator opens.
        SettingsManager.getInstance().setCalculatorLength(_length);
        SettingsManager.getInstance().setCalculatorWidth(_width);

        _area = _length * _width;

        // Rounded up so the quantity always covers the area. The result is truncated to a whole
        // number of litres.
        int litres = (int) Math.ceil(_area * _coats / _coverage);

        // Singular only for exactly 1, as in "1 litre", "0 litres" or "3 litres".
        _litresLabel.setText(String.format("%s litre%s", litres, litres == 1 ? "" : "s"));
        // String.valueOf on the float keeps a decimal, so an area of 9 shows as "9.0 m² = ".
        _areaLabel.setText(String.valueOf(_area) + " m\u00b2 = ");
        // Coverage is cast to int, so 8.5 shows as "At 8m² per litre".
        _coverageLabel.setText(String.format("At %sm\u00b2 per litre", (int) _coverage));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both dimension fields share this watcher, so any edit to either one recalculates. An
        // emptied field keeps its last value.
        calculate();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The Integer at the selected position becomes the coat count used by calculate().
        _coats = (Integer) _coatsAdapter.getItem(i);
        calculate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void productChosen(ProductChooserFragment fragment, Product product) {
        _selectedProduct = product;

        // A product with drawdowns needs a tint, and one with swatches needs a colour, before
        // anything is applied. tintChosen or swatchChosen then finish the pick using the
        // _selectedProduct set just above. Until then, only the chooser page and title change;
        // coats, coverage and labels keep their earlier values.
        if (product.drawdowns.size() > 0) {
            _productChooserNavFragment.showTints(new WeakReference<TintFragment.TintFragmentDelegate>(this), product);
            _productChooserNavFragment.setTitle("Choose Tint");
        } else if (product.swatches.size() > 0) {
            _productChooserNavFragment.showColourSwatch(new WeakReference<ColourSwatchFragment.ColourSwatchFragmentDelegate>(this), product, true);
            _productChooserNavFragment.setTitle("Choose Colour");
        } else {
            // With no tint or colour, the product is applied at once without a tint name. The
            // spinner goes back to its first entry and the coverage comes from the product.
            _tintName = null;
            _coatsAdapter.setNumItems(product.minCoats, product.maxCoats);
            _coats = product.minCoats;
            // The spinner is reset to its first entry so that it matches _coats, which was just
            // set to minCoats.
            _coatsSpinner.setSelection(0);
            _coverage = product.coverage;

            _productName.setText(_selectedProduct.name);
            _colourName.setText(_tintName);

            // The black placeholder replaces the previous product's image while the new one
            // downloads.
            Drawable chooseDrawable = getResources().getDrawable(R.drawable.products_choose);
            chooseDrawable.setColorFilter(new LightingColorFilter(0xFF000000, 0x00000000));
            _productIcon.setImageDrawable(chooseDrawable);

            // The icon is already laid out here, so its current size goes straight to the download
            // request.
            _selectedProduct.downloadImageAtSize(new Size(_productIcon.getWidth(), _productIcon.getHeight()), new BitmapResultHandler() {
                @Override
                public void onResult(Request request, Response response, Bitmap responseObject, net.velbeza.android.utilities.http.Error error) {
                    if (error == null && responseObject != null) {
                        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
                        a.setDuration(200);
                        _productIcon.setAnimation(a);
                        _productIcon.setImageBitmap(responseObject);
                    }
                }
            });

            // Recalculates with the new coats and coverage before the chooser is dismissed.
            calculate();

            _productChooserNavFragment.dismiss();

            // Logs the pick under the calculator category, using the product name as the label.
            AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.CALCULATOR, "Choose product", _selectedProduct.name);
        }
    }

    @Override
    public void tintChosen(TintFragment fragment, Drawdown drawdown) {
        // Completes a pick that productChosen started for a product with drawdowns. It relies on
        // _selectedProduct already holding that product.
        _tintName = drawdown.tintName;
        _coatsAdapter.setNumItems(_selectedProduct.minCoats, _selectedProduct.maxCoats);
        _coats = _selectedProduct.minCoats;
        _coatsSpinner.setSelection(0);
        _coverage = _selectedProduct.coverage;

        _productName.setText(_selectedProduct.name);
        _colourName.setText(_tintName);

        Drawable chooseDrawable = getResources().getDrawable(R.drawable.products_choose);
        chooseDrawable.setColorFilter(new LightingColorFilter(0xFF000000, 0x00000000));
        _productIcon.setImageDrawable(chooseDrawable);

        // Uses the same download and fade-in as productChosen, at the icon's current size.
        _selectedProduct.downloadImageAtSize(new Size(_productIcon.getWidth(), _productIcon.getHeight()), new BitmapResultHandler() {
            @Override
            public void onResult(Request request, Response response, Bitmap responseObject, net.velbeza.android.utilities.http.Error error) {
                if (error == null && responseObject != null) {
                    AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
                    a.setDuration(200);
                    _productIcon.setAnimation(a);
                    _productIcon.setImageBitmap(responseObject);
                }
            }
        });

        calculate();

        // The chooser closes only after the tint has been applied and the figures recalculated.
        _productChooserNavFragment.dismiss();

        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.CALCULATOR, "Choose product", _selectedProduct.name);
    }

    @Override
    public void swatchChosen(ColourSwatchFragment fragment, Swatch swatch) {

        // Completes a pick that productChosen started for a product with swatches. The swatch name
        // becomes the tint name passed to My List.
        _tintName = swatch.name;
        _coatsAdapter.setNumItems(_selectedProduct.minCoats, _selectedProduct.maxCoats);
        _coverage = _selectedProduct.coverage;
        _coats = _selectedProduct.minCoats;
        _coatsSpinner.setSelection(0);

        _productName.setText(_selectedProduct.name);
        _colourName.setText(_tintName);

        Drawable chooseDrawable = getResources().getDrawable(R.drawable.products_choose);
        chooseDrawable.setColorFilter(new LightingColorFilter(0xFF000000, 0x00000000));
        _productIcon.setImageDrawable(chooseDrawable);

        // A failed download leaves the black placeholder set just above.
        _selectedProduct.downloadImageAtSize(new Size(_productIcon.getWidth(), _productIcon.getHeight()), new BitmapResultHandler() {
            @Override
            public void onResult(Request request, Response response, Bitmap responseObject, net.velbeza.android.utilities.http.Error error) {
                if (error == null && responseObject != null) {
                    AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
                    a.setDuration(200);
                    _productIcon.setAnimation(a);
                    _productIcon.setImageBitmap(responseObject);
                }
            }
        });

        calculate();

        // The chooser closes only after the colour has been applied and the figures recalculated.
        _productChooserNavFragment.dismiss();

        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.CALCULATOR, "Choose product", _selectedProduct.name);
    }

    /**
     * Two-row input form. The top row reads Length, the length field, "x", Width, the width field
     * and "m"; the coats label sits under Length and the spinner under the width field. Its
     * constructor also assigns the fragment's _lengthField, _widthField and _coatsSpinner.
     */
    private class CalculatorInputView extends RelativeLayout {

        TextView _lengthLabel;
        TextView _xLabel;
        TextView _widthLabel;
        TextView _unitLabel;
        TextView _coatsLabel;

        public CalculatorInputView(Context context) {
            super(context);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.calculator_form_bg));
            setPadding(Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0, Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0);


            _lengthLabel = new InnerTextView(context);
            // Each id comes from hashCode so that RelativeLayout rules can refer to sibling views
            // built in code.
            _lengthLabel.setId(_lengthLabel.hashCode());

            _xLabel = new InnerTextView(context);
            _xLabel.setId(_xLabel.hashCode());

            _widthLabel = new InnerTextView(context);
            _widthLabel.setId(_widthLabel.hashCode());

            _unitLabel = new InnerTextView(context);
            _unitLabel.setId(_unitLabel.hashCode());

            _coatsLabel = new InnerTextView(context);
            _coatsLabel.setId(_coatsLabel.hashCode());

            _lengthField = new InnerEditTextView(context);
            _lengthField.setId(_lengthField.hashCode());
            // Limits entry to 4 characters, such as "12.5".
            _lengthField.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(4)
            });

            _widthField = new InnerEditTextView(context);
            _widthField.setId(_widthField.hashCode());
            _widthField.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(4)
            });

            _coatsSpinner = new Spinner(context);
            _coatsSpinner.setId(_coatsSpinner.hashCode());

            _lengthLabel.setText("Length");

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The label's top and bottom are aligned with the length field, so it sits level with
            // the field.
            lp.addRule(RelativeLayout.ALIGN_TOP, _lengthField.getId());
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, _lengthField.getId());
            lp.setMargins(Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0, Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0);

            _lengthLabel.setLayoutParams(lp);

            _xLabel.setText("x");

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_TOP, _widthField.getId());
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, _widthField.getId());
            // The "x" fills the gap between the length field and the Width label, and its centre
            // gravity keeps it in the middle.
            lp.addRule(RelativeLayout.LEFT_OF, _widthLabel.getId());
            lp.addRule(RelativeLayout.RIGHT_OF, _lengthField.getId());

            _xLabel.setGravity(Gravity.CENTER);
            _xLabel.setLayoutParams(lp);

            _widthLabel.setText("Width");

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.LEFT_OF, _widthField.getId());
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, _lengthField.getId());
            lp.addRule(RelativeLayout.ALIGN_TOP, _lengthField.getId());

            lp.setMargins(Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0, Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0);

            _widthLabel.setLayoutParams(lp);

            _unitLabel.setText("m");

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_TOP, _widthField.getId());
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, _widthField.getId());
            // The unit label is pinned to the right edge. The width field and the Width label are
            // then placed leftward from it.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            lp.setMargins(Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0, Device.toPixels(Config.IS_STORE_APP ? 16 : 8), 0);

            _unitLabel.setLayoutParams(lp);

            _coatsLabel.setText("Number of coats");

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_LEFT, _lengthLabel.getId());
            lp.addRule(RelativeLayout.ALIGN_TOP, _coatsSpinner.getId());
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, _coatsSpinner.getId());
            // The coats label goes below the Length label, in line with the spinner's top and
            // bottom.
            lp.addRule(RelativeLayout.BELOW, _lengthLabel.getId());

            _coatsLabel.setLayoutParams(lp);

            // fields
            if (_lengthField.getText().toString().equals(""))
                _lengthField.setText("3");

            // The length field sits right of its label. The "3" set just above is overwritten in
            // onCreateView with the saved length.
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Device.toPixels(Config.IS_STORE_APP ? 42 : 28));
            lp.addRule(RelativeLayout.RIGHT_OF, _lengthLabel.getId());
            lp.setMargins(0, Device.toPixels(Config.IS_STORE_APP ? 6 : 4), 0, 0);
            _lengthField.setLayoutParams(lp);

            if (_widthField.getText().toString().equals(""))
                _widthField.setText("3");

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Device.toPixels(Config.IS_STORE_APP ? 42 : 28));
            // The width field sits left of the unit label. Its "3" is likewise overwritten in
            // onCreateView with the saved width.
            lp.addRule(RelativeLayout.LEFT_OF, _unitLabel.getId());
            lp.setMargins(0, Device.toPixels(Config.IS_STORE_APP ? 6 : 4), 0, 0);
            _widthField.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Device.toPixels(Config.IS_STORE_APP ? 42 : 28));
            // The spinner sits under the width field, lined up with its left edge.
            lp.addRule(RelativeLayout.ALIGN_LEFT, _widthField.getId());
            lp.addRule(RelativeLayout.BELOW, _widthField.getId());
            lp.setMargins(0, Device.toPixels(Config.IS_STORE_APP ? 12 : 8), 0, 0);

            _coatsSpinner.setLayoutParams(lp);

            // All rules use ids set above, so each view only needs to be added to the layout here.
            addView(_lengthLabel);
            addView(_lengthField);
            addView(_xLabel);
            addView(_widthLabel);
            addView(_widthField);
            addView(_unitLabel);
            addView(_coatsLabel);
            addView(_coatsSpinner);
        }
    }

    /**
     * Centred numeric entry for the length and width.
     */
    private class InnerEditTextView extends EditText {

        public InnerEditTextView(Context context) {
            super(context);
            setTextColor(0xFF000000);
            setBackgroundColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 30 : 20);
            setTypeface(_typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
            setGravity(Gravity.CENTER);
            // The decimal flag allows a point, which calculate() accepts even as the first
            // character.
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            setMinWidth(Device.toPixels(Config.IS_STORE_APP ? 72 : 48));
            setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Text style shared by the form labels and the result labels. Store builds end at 24 sp and
     * others at 18 sp, all vertically centred.
     */
    private class InnerTextView extends TextView {

        public InnerTextView(Context context) {
            super(context);
            setTextColor(Config.CALCULATOR_LABEL_TEXT_COLOR);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            setTypeface(_typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
            setTextColor(Config.CALCULATOR_LABEL_TEXT_COLOR);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 24 : 18);
            if (!Config.IS_STORE_APP)
                setTypeface(_typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Section heading: white text forced to capitals on the heading background drawable, 18 sp in
     * store builds and 12 sp otherwise.
     */
    private class DividerTextView extends TextView {

        public DividerTextView(Context context) {
            super(context);
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calculator_heading_bg));
            setTextColor(Color.WHITE);
            setAllCaps(true);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 18 : 12);
            if (!Config.IS_STORE_APP)
                setTypeface(_typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
            setGravity(Gravity.CENTER);
        }
    }

    /**
     * Lets a host take over adding to the list. It receives the product, the tint name (null when
     * none was picked) and the litres computed by the My List button.
     */
    public interface CalculatorDelegate {
        public void addProductToMyList(CalculatorFragment fragment, Product product, String tintName, int quantity);
    }
}
