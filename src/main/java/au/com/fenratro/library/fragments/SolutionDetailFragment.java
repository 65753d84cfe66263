/*
 * Builds a scrolling detail screen for one solution: a header image, its name and two
 * descriptions, then a row for each relevant product. Each product's add button picks the first
 * step that applies, in this order: tints from drawdowns, colour swatches, the calculator, or a
 * direct add of one unit. The product chosen on that click is kept in a field and read later when
 * the chooser calls back through tintChosen, swatchChosen or addProductToMyList. All of these
 * paths end in addLineToMyList, which either adds a new list line or asks the user to raise the
 * quantity of the line already there.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.Solution;
import au.com.fenratro.library.models.Swatch;
import au.com.fenratro.library.utils.CompatUtils;
import au.com.fenratro.library.utils.DialogUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.BrandedSolutionRelevantProductView;

import java.lang.ref.WeakReference;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

public class SolutionDetailFragment extends Fragment implements CalculatorFragment.CalculatorDelegate,
                                                                TintFragment.TintFragmentDelegate,
                                                                ColourSwatchFragment.ColourSwatchFragmentDelegate {
    /**
     * Argument keys shared by newInstance, which writes the bundle, and onAttach, which reads it
     * back.
     */
    private static final String ARG_SECTION_TITLE = "title";

    private static final String ARG_SOLUTION = "solution";

    /**
     * Created once in onCreate and reused for every product click, so all products share one
     * chooser dialog shown in the child fragment manager.
     */
    private ProductChooserNavFragment _productChooserNavFragment;

    private Solution _solution;

    /**
     * Set on each add-button click before the chooser is shown; tintChosen and swatchChosen
     * dereference it, so they rely on a click having come first.
     */
    private Product _selectedProduct;

    TypefaceCache _typeFaceCache;

    /**
     * The solution is stored with putSerializable, so Solution must be Serializable for the bundle
     * to hold it.
     */
    public static SolutionDetailFragment newInstance(String sectionTitle, Solution solution) {
        SolutionDetailFragment fragment = new SolutionDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionTitle);
        args.putSerializable(ARG_SOLUTION, solution);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to a MainActivity; any other host throws
        // ClassCastException here.
        MainActivity _mainActivity = (MainActivity) context;
        _mainActivity.onSectionAttached(getArguments().getString(ARG_SECTION_TITLE), false);
        // Read during attach, which runs before onCreateView, where _solution is dereferenced
        // without a null check.
        _solution = (Solution) getArguments().getSerializable(ARG_SOLUTION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _typeFaceCache = TypefaceCache.getInstance();
        _productChooserNavFragment = ProductChooserNavFragment.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int _actionBarHeight = ((MainActivity) this.getActivity()).getSupportActionBar().getHeight();
        int imageHeight = Device.toPixels(120);

        // With the flag set the header grows by the action bar height, e.g. 120dp as 360px plus a
        // 168px bar gives 528px, so the image also fills the area under the bar.
        if(Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG)
            imageHeight+=_actionBarHeight;

        ScrollView wrapper = new ScrollView(getActivity());
        wrapper.setBackgroundColor(Color.WHITE);

        final LinearLayout contentContainer = new LinearLayout(getActivity());
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        final ImageView headerImage = new ImageView(getActivity());
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.setLayoutParams(new LinearLayout.LayoutParams(Device.SCREEN_WIDTH, imageHeight));
        // The store app always requests a 180dp-high bitmap whatever the header height; otherwise
        // the request matches the header height. On error or a null bitmap the header is left
        // empty and no fade runs.
        _solution.downloadImageAtSize(new Size(Device.SCREEN_WIDTH, (Config.IS_STORE_APP)? Device.toPixels(180) : imageHeight), new BitmapResultHandler() {
            @Override
            public void onResult(Request request, Response response, Bitmap result, net.velbeza.android.utilities.http.Error error) {
                if(result != null && error == null) {
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(200);
                    headerImage.setAnimation(fadeInAnimation);
                    headerImage.setImageBitmap(result);
                }
            }
        });

        // This one LayoutParams object is shared by all four text views, so any change to it
        // changes the margins of every one; margins are 32dp/16dp in the store app and 16dp/8dp
        // otherwise.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int sidePadding = (Config.IS_STORE_APP)? 32:16;
        int topBottomPadding = (Config.IS_STORE_APP)? 16:8;
        layoutParams.setMargins(Device.toPixels(sidePadding), Device.toPixels(topBottomPadding), Device.toPixels(sidePadding), Device.toPixels(topBottomPadding));

        TextView solutionName = new TextView(getActivity());
        solutionName.setText(_solution.name);
        solutionName.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
        solutionName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Config.IS_STORE_APP)? 28:20);
        solutionName.setLayoutParams(layoutParams);
        solutionName.setTextColor(Config.BRAND_TEXT_COLOR);

        TextView solutionProblemDescription = new TextView(getActivity());
        solutionProblemDescription.setText(_solution.problemDescription);
        if(!Config.IS_STORE_APP)
            solutionProblemDescription.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
        solutionProblemDescription.setTextColor(Config.BRAND_TEXT_COLOR);
        solutionProblemDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Config.IS_STORE_APP)? 24: 16);
        solutionProblemDescription.setLayoutParams(layoutParams);

        TextView solutionSolutionDescription = new TextView(getActivity());
        solutionSolutionDescription.setText(_solution.solutionDescription);
        solutionSolutionDescription.setTextColor(Config.BRAND_TEXT_COLOR);
        solutionSolutionDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Config.IS_STORE_APP)? 24: 16);
        if(!Config.IS_STORE_APP)
            solutionSolutionDescription.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
        solutionSolutionDescription.setLayoutParams(layoutParams);

        TextView relevantHeader = new TextView(getActivity());
        relevantHeader.setText("RELEVANT PRODUCTS");
        // In the store app this header is 16sp, twice the 8sp used otherwise.
        relevantHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Config.IS_STORE_APP)? 16:8);
        relevantHeader.setLayoutParams(layoutParams);
        relevantHeader.setTextColor(Color.parseColor("#999999"));
        if(!Config.IS_STORE_APP)
            relevantHeader.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));

        contentContainer.addView(headerImage);
        contentContainer.addView(solutionName);
        contentContainer.addView(solutionProblemDescription);
        contentContainer.addView(solutionSolutionDescription);
        contentContainer.addView(relevantHeader);



        // With no product IDs the loop is skipped and the "RELEVANT PRODUCTS" header is hidden in
        // the else branch.
        if(_solution.productIDs.size() != 0) {
            for (final int productID : _solution.productIDs) {
                final Product product = AppData.getInstance().productWithId(productID);
                final BrandedSolutionRelevantProductView productView = new BrandedSolutionRelevantProductView(getActivity(), product);
                productView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                productView.title.setText(product.name);
                productView.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If it has tints, display them. Otherwise if it has swatches then display
                        // them. Otherwise go to the calculator if calculator is available. Otherwise
                        // just directly add to my list
                        _selectedProduct = product;

                        // A product with both drawdowns and swatches only ever shows tints,
                        // because drawdowns are checked first.
                        if (product.drawdowns.size() > 0) {
                            _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                            _productChooserNavFragment.showTints(new WeakReference(SolutionDetailFragment.this), product);
                        }

                        else if (product.swatches.size() > 0) {
                            _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                            _productChooserNavFragment.showColourSwatch(new WeakReference(SolutionDetailFragment.this), product, true);
                        }

                        else if (product.isCalculable) {
                            _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                            _productChooserNavFragment.showCalculator(new WeakReference(SolutionDetailFragment.this), product, null);
                        }

                        else {
                            // A null variant looks up the plain product line; a null result means
                            // the product is not yet on the list, so a new line is made.
                            MyListLine myListLine = MyList.getInstance().lineWithProductID(product.id, null);
                            // A direct add always uses a quantity of 1.
                            addLineToMyList(myListLine, product, null, 1);
                        }
                    }
                });

                // Tapping the row, not its button, replaces the main container with the product
                // details and pushes it on the back stack so Back returns here.
                productView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().beginTransaction().replace(R.id.container, ProductDetailFragment.newInstance("Product Details", productView.product, true, true)).addToBackStack(null).commit();
                    }
                });

                // Put a separator line above each product
                FrameLayout line = new FrameLayout(getActivity());
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Device.toPixels(1)));
                line.setBackgroundColor(Color.parseColor("#cccccc"));

                contentContainer.addView(line);
                contentContainer.addView(productView);

                // The icon's size is only known after layout, so the download waits for the first
                // global layout and requests a bitmap of exactly the icon's width and height.
                productView.icon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener to prevent this method from being called multiple times
                        CompatUtils.removeOnGlobalLayoutListenerCompat(productView.icon.getViewTreeObserver(), this);

                        // Download image for the product icon
                        Product productToUse = product;

                        productToUse.downloadImageAtSize(new Size(productView.icon.getWidth(), productView.icon.getHeight()), new BitmapResultHandler() {
                            @Override
                            public void onResult(Request request, Response response, Bitmap result, net.velbeza.android.utilities.http.Error error) {
                                // On failure the icon keeps whatever the product view put in it
                                // and no fade runs.
                                if (error == null && result != null) {
                                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                    fadeInAnimation.setDuration(200);
                                    productView.icon.setAnimation(fadeInAnimation);
                                    productView.icon.setImageBitmap(result);
                                }
                            }
                        });
                    }
                });
            }
        }

        else {
            relevantHeader.setVisibility(View.GONE);
        }

        wrapper.addView(contentContainer);

        // The solution name is part of the screen name, so each solution is tracked as its own
        // screen.
        AnalyticsManager.getInstance().trackScreen(String.format("Problem solver - detail - %s", _solution.name));

        return wrapper;
    }

    @Override
    public void addProductToMyList(CalculatorFragment calculatorFragment, Product product, String variantName, int quantity) {
        MyListLine myListLine = MyList.getInstance().lineWithProductID(product.id, variantName);
        addLineToMyList(myListLine, product, variantName, quantity);
    }

    /**
     * The caller looks up myListLine beforehand and passes it in; null means add a new line with
     * the given quantity, otherwise the user is asked whether to add the quantity to the existing
     * line.
     */
    public void addLineToMyList(final MyListLine myListLine, final Product product, String variant, final int quantity) {
        if (myListLine == null) {
            // The new line is saved before the dialog appears, so it stays on the list whichever
            // dialog button is pressed.
            MyList.getInstance().addOrUpdateLine(new MyListLine().initWithProductID(product.id, variant, quantity));
            DialogUtils.showProductAddedDialog(getActivity(), product.name, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses only while the chooser is attached; on the direct-add path it
                        // was never shown, so its fragment manager is null.
                        if (_productChooserNavFragment.getFragmentManager() != null)
                            _productChooserNavFragment.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second button replaces the container with the list screen and pushes
                        // it on the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.container, MyListFragment.newInstance("My List")).addToBackStack(null).commit();
                    }
                }
            );
        } else {
            // The dialog is given both the current and the requested quantities so it can show
            // them before the user confirms.
            DialogUtils.showProductAlreadyOnListDialog(getActivity(), product, myListLine.quantity, quantity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The existing line is changed in place and then saved, e.g. a line
                        // holding 2 with a requested 1 becomes 3.
                        myListLine.quantity += quantity;
                        MyList.getInstance().addOrUpdateLine(myListLine);
                        DialogUtils.showQuantityUpdatedDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (_productChooserNavFragment.getFragmentManager() != null)
                                    _productChooserNavFragment.dismiss();
                            }
                        });
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes this dialog; the list and the chooser are left as
                        // they were.
                        dialog.dismiss();
                    }
                }
            );
        }
    }

    @Override
    public void tintChosen(TintFragment tintFragment, Drawdown drawdown) {
        // A calculable product moves on to the calculator with the tint name as its variant;
        // otherwise the chooser is closed and one unit of the tinted product is added.
        if (_selectedProduct.isCalculable) {
            _productChooserNavFragment.showCalculator(new WeakReference(SolutionDetailFragment.this), _selectedProduct, drawdown.tintName);
        } else {
            _productChooserNavFragment.dismiss();
            // The tint name is the variant key, so the same product with different tints is held
            // on separate list lines.
            MyListLine myListLine = MyList.getInstance().lineWithProductID(_selectedProduct.id, drawdown.tintName);
            addLineToMyList(myListLine, _selectedProduct, drawdown.tintName, 1);
        }
    }

    @Override
    public void swatchChosen(ColourSwatchFragment colourSwatchFragment, Swatch swatch) {
        // Works like tintChosen, but uses the swatch name as the variant for both the calculator
        // and the list line.
        if (_selectedProduct.isCalculable) {
            _productChooserNavFragment.showCalculator(new WeakReference(SolutionDetailFragment.this), _selectedProduct, swatch.name);
        } else {
            _productChooserNavFragment.dismiss();
            MyListLine myListLine = MyList.getInstance().lineWithProductID(_selectedProduct.id, swatch.name);
            addLineToMyList(myListLine, _selectedProduct, swatch.name, 1);
        }
    }
}
