/*
 * A dialog fragment that shows one of five child screens (product chooser, calculator, tints,
 * colour swatch, timber chooser) in a container under a title bar with a close button. Each show
 * method either swaps its child fragment into the container and adds it to the child back stack,
 * or, while the view is not yet built, stores its arguments and sets a pending flag.
 * onActivityCreated replays the stored requests once the container exists, so show methods may be
 * called right after newInstance. Back presses pop child screens until one is left, then cancel
 * the dialog.
 */
package au.com.fenratro.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.com.fenratro.R;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.models.VisualiserTimber;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.CustomImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.velbeza.android.utilities.Device;

import utils.Config;

/**
 * Navigation fragment for showing the product chooser.
 */
public class ProductChooserNavFragment extends DialogFragment {
    /**
     * Argument key for the title, read back in onCreate and rewritten by setTitle.
     */
    private static final String ARG_SECTION_TITLE = "title";

    /**
     * Title text; null makes onCreateView show "Amount Required".
     */
    private String _titleLabel;
    /**
     * Kept so setTitle can change the title after the view exists; null until onCreateView runs.
     */
    private TextView _titleText;
    private TypefaceCache _typefaceCache;

    /**
     * Target of every replace transaction, found through its view id.
     */
    private FrameLayout _containerView;
    private ProductChooserFragment _productChooserFragment;
    private CalculatorFragment _calculatorFragment;
    private TintFragment _tintFragment;
    private ColourSwatchFragment _colourSwatchFragment;
    private ProductFilter _productFilter;
    /**
     * True from onActivityCreated until onDestroyView or onDismiss; each show method checks it to
     * decide whether to act now or defer.
     */
    private boolean _isFragmentCreated;
    /**
     * Pending flags are set by a show method while the view is not built, and cleared by
     * onActivityCreated after the replay.
     */
    private boolean _isShowProductChooserPending;
    private boolean _isShowCalculatorPending;
    private boolean _isShowTintsPending;
    private boolean _isShowColourSwatchPending;

    /**
     * Delegates are held as weak references and handed unchanged to the child fragment that is
     * created.
     */
    private WeakReference<ProductChooserFragment.ProductChooserDelegate> _productChooserDelegateWeakReference;
    private WeakReference<CalculatorFragment.CalculatorDelegate> _calculatorDelegateWeakReference;
    private WeakReference<TintFragment.TintFragmentDelegate> _tintDelegateWeakReference;
    private WeakReference<ColourSwatchFragment.ColourSwatchFragmentDelegate> _colourSwatchDelegateWeakReference;
    /**
     * Shared by the calculator, tint and colour swatch requests, so when several of them are
     * pending they all get the product from the latest call.
     */
    private Product _selectedProduct;
    private String _tintName;
    private boolean _hasNoColourOption;
    private TimberChooserFragment _timberChooserFragment;
    private WeakReference<TimberChooserFragment.TimberChooserDelegate> _timberChooserDelegateWeakReference;
    private ArrayList<VisualiserTimber> _visualiserTimbers;
    private boolean _isShowTimberChooserPending;

    /**
     * Transaction tags, one per child screen.
     */
    private static final String TAG_PRODUCT_CHOOSER = "product_chooser";
    private static final String TAG_CALCULATOR_FRAGMENT = "calculator";
    private static final String TAG_TINT_CHOOSER = "tint_chooser";
    private static final String TAG_COLOUR_SWATCH = "colour_swatch";
    private static final String TAG_TIMBER_CHOOSER = "timber_chooser";

    /**
     * Android recreates fragments through this public no-argument constructor, which is why the
     * title travels in the arguments Bundle.
     */
    public ProductChooserNavFragment() {
    }

    /**
     * Creates new ProductChooserNavFragment
     */
    public static ProductChooserNavFragment newInstance() {
        ProductChooserNavFragment fragment = new ProductChooserNavFragment();
        Bundle args = new Bundle();
        // No title: onCreateView shows "Amount Required" in its place.
        args.putString(ARG_SECTION_TITLE, null);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Creates new ProductChooserNavFragment
     */
    public static ProductChooserNavFragment newInstance(String title) {
        ProductChooserNavFragment fragment = new ProductChooserNavFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so a recreated fragment gets the same title back in onCreate.
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the default dialog frame so only the views built in onCreateView are drawn.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        // Needs the arguments Bundle from newInstance; without setArguments, getArguments() is
        // null and this line throws.
        _titleLabel = getArguments().getString(ARG_SECTION_TITLE);
        _typefaceCache = TypefaceCache.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        // Only when shown as a dialog: a partly transparent black backdrop and padding, wider in
        // the store app (196 on each side, 64 above and below) than elsewhere (16 all round), each
        // passed through Device.toPixels.
        if(getDialog() != null) {
            rootView.setBackgroundColor(Color.parseColor("#90000000"));
            int sidePadding = (Config.IS_STORE_APP) ? 196 : 16;
            int topPadding = (Config.IS_STORE_APP) ? 64 : 16;
            rootView.setPadding(
                    Device.toPixels(sidePadding),
                    Device.toPixels(topPadding),
                    Device.toPixels(sidePadding),
                    Device.toPixels(topPadding)
            );
        }

        // title bar
        LinearLayout titleBar = new LinearLayout(getActivity());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleBarLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Device.toPixels(48)
        );
        titleBar.setLayoutParams(titleBarLayout);
        titleBar.setBackgroundColor(Config.ACTION_BAR_BG_COLOR);

        CustomImageButton closeButton = null;
        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_navigation_close);
        // Multiplies every colour channel by 0 and adds the tint, so each pixel of the icon takes
        // the tint colour while its alpha is kept.
        closeIcon.setColorFilter(new LightingColorFilter(0, Config.ACTION_BAR_TINT_COLOR));
        closeButton = new CustomImageButton(getActivity());
        closeButton.imageView.setImageDrawable(closeIcon);
        LinearLayout.LayoutParams closeButtonLayout = new LinearLayout.LayoutParams(Device.toPixels(48), Device.toPixels(48));
        // A negative right margin equal to the button's width lets the weighted title start at the
        // bar's left edge, so its text centres across the whole bar and not just the space after
        // the button.
        closeButtonLayout.rightMargin = -Device.toPixels(48);
        closeButton.setLayoutParams(closeButtonLayout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also runs onDismiss, which clears _isFragmentCreated.
                dismiss();
            }
        });

        _titleText = new TextView(getActivity());
        _titleText.setGravity(Gravity.CENTER);
        _titleText.setText((_titleLabel == null) ? "Amount Required" : _titleLabel);
        _titleText.setTextColor(Config.POPUP_TITLE_COLOR);
        _titleText.setTypeface(_typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        _titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Weight 1 makes the title take all the width the button leaves.
        LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        _titleText.setLayoutParams(titleLayout);
        titleBar.addView(closeButton);
        titleBar.addView(_titleText);
        rootView.addView(titleBar);

        _containerView = new FrameLayout(getActivity());
        _containerView.setBackgroundColor(Config.WINDOW_BG_COLOR);
        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _containerView.setLayoutParams(containerLayout);
        // The child fragment manager addresses the container by id, so a fixed id is set; every
        // show method uses it.
        _containerView.setId(1000);
        rootView.addView(_containerView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the replays, because the show methods would otherwise store their arguments
        // again and return.
        _isFragmentCreated = true;

        // Replays run in this fixed order and each adds a back stack entry, so when several are
        // pending the timber chooser (if pending) ends up visible and earlier screens are reached
        // with back.
        if(_isShowProductChooserPending ) {
            showProductChooser(_productChooserDelegateWeakReference, _productFilter);
            _isShowProductChooserPending = false;
        }

        if(_isShowCalculatorPending) {
            showCalculator(_calculatorDelegateWeakReference, _selectedProduct, _tintName);
            _isShowCalculatorPending = false;
        }

        if(_isShowTintsPending) {
            showTints(_tintDelegateWeakReference, _selectedProduct);
            _isShowTintsPending = false;
        }

        if(_isShowColourSwatchPending) {
            showColourSwatch(_colourSwatchDelegateWeakReference, _selectedProduct, _hasNoColourOption);
            _isShowColourSwatchPending = false;
        }

        if(_isShowTimberChooserPending) {
            showTimberChooser(_timberChooserDelegateWeakReference, _visualiserTimbers);
            _isShowTimberChooserPending = false;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The first child screen is on the back stack too, so popping at one entry would
                // leave an empty container. Example: chooser then calculator gives a count of 2,
                // back returns to the chooser, and the next back cancels the dialog.
                if(getChildFragmentManager().getBackStackEntryCount() > 1) {
                    getChildFragmentManager().popBackStack();
                } else {
                    cancel();
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view gone, later show calls are deferred until the next onActivityCreated.
        _isFragmentCreated = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        _isFragmentCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the productChooser
     * @param delegate delegate that implements callbacks for product choosing
     * @param productFilter initial product filter to select by default
     */
    public void showProductChooser(WeakReference<ProductChooserFragment.ProductChooserDelegate> delegate, ProductFilter productFilter) {
        // Deferred: only the latest call's filter and delegate are kept, and onActivityCreated
        // calls this method again with them.
        if(!_isFragmentCreated) {
            _productFilter = productFilter;
            _productChooserDelegateWeakReference = delegate;
            _isShowProductChooserPending = true;
            return;
        }

        _productChooserFragment = ProductChooserFragment.newInstance(productFilter);
        _productChooserFragment.delegate = delegate;
        // Replace swaps out whichever child is shown; fades are used on enter and exit and on back
        // stack pops, and addToBackStack lets the dialog's back handler return to the previous
        // screen.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(_containerView.getId(), _productChooserFragment, TAG_PRODUCT_CHOOSER)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same deferral pattern as showProductChooser, keeping product and tint name for the replay.
     */
    public void showCalculator(WeakReference<CalculatorFragment.CalculatorDelegate> delegate, Product product, String tintName) {
        if(!_isFragmentCreated) {
            _calculatorDelegateWeakReference = delegate;
            _selectedProduct = product;
            _tintName = tintName;
            _isShowCalculatorPending = true;
            return;
        }

        _calculatorFragment = CalculatorFragment.newInstance(null, product, tintName, true);
        _calculatorFragment.delegate = delegate;
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(_containerView.getId(), _calculatorFragment, TAG_CALCULATOR_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Deferred calls store the product in _selectedProduct, shared with the calculator and colour
     * swatch requests.
     */
    public void showTints(WeakReference<TintFragment.TintFragmentDelegate> tintFragmentDelegate, Product product) {
        if(!_isFragmentCreated) {
            _tintDelegateWeakReference = tintFragmentDelegate;
            _selectedProduct = product;
            _isShowTintsPending = true;
            return;
        }

        _tintFragment = TintFragment.newInstance(product);
        _tintFragment.delegate = tintFragmentDelegate;
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(_containerView.getId(), _tintFragment, TAG_TINT_CHOOSER)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows colour swatches for the product; hasNoColourOption is kept for a deferred replay like
     * the other arguments.
     */
    public void showColourSwatch(WeakReference<ColourSwatchFragment.ColourSwatchFragmentDelegate> colourSwatchFragmentDelegate, Product product, boolean hasNoColourOption) {
        if(!_isFragmentCreated) {
            _colourSwatchDelegateWeakReference = colourSwatchFragmentDelegate;
            _selectedProduct = product;
            _hasNoColourOption = hasNoColourOption;
            _isShowColourSwatchPending = true;
            return;
        }

        _colourSwatchFragment = ColourSwatchFragment.newInstance(product, hasNoColourOption);
        _colourSwatchFragment.delegate = colourSwatchFragmentDelegate;
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(_containerView.getId(), _colourSwatchFragment, TAG_COLOUR_SWATCH)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Deferred calls keep the timber list reference for the replay in onActivityCreated.
     */
    public void showTimberChooser(WeakReference<TimberChooserFragment.TimberChooserDelegate> delegate, ArrayList<VisualiserTimber> timbers) {
        if(!_isFragmentCreated) {
            _timberChooserDelegateWeakReference = delegate;
            _visualiserTimbers = timbers;
            _isShowTimberChooserPending = true;
            return;
        }

        _timberChooserFragment = TimberChooserFragment.newInstance(timbers);
        _timberChooserFragment.delegate = delegate;
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(_containerView.getId(), _timberChooserFragment, TAG_TIMBER_CHOOSER)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Set the title of the menu
     */
    public void setTitle(String title) {
        _titleLabel = title;
        // Written into the arguments too, so a recreated fragment's onCreate reads the new title.
        getArguments().putString(ARG_SECTION_TITLE, title);

        // Before onCreateView the label is applied later from _titleLabel. A null title here shows
        // empty text, not the "Amount Required" default.
        if(_titleText != null) {
            _titleText.setText(_titleLabel);
        }
    }
}
