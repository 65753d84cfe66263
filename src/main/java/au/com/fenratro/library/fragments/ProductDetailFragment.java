/*
 * Builds a scrolling product detail screen entirely in code from a Product passed through the
 * fragment arguments: a header row of action buttons, the product image beside a grid of icon
 * attributes, the name, description and text attributes, a footer bar and an optional list of
 * related products. The add buttons open one shared chooser dialog that calls back into this
 * fragment through the tint, swatch and calculator delegate methods. Each of those paths ends in
 * addLineToMyList, which either creates a new My List line or asks before raising the quantity of
 * a line already there. The arguments are read in onAttach, the chooser is created in onCreate,
 * and onCreateView and every click handler then rely on both being set.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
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
import au.com.fenratro.library.App;
import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.IconAttributeAdapter;
import au.com.fenratro.library.http.HTTPClient;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.Swatch;
import au.com.fenratro.library.models.TextAttribute;
import au.com.fenratro.library.models.Visualiser;
import au.com.fenratro.library.utils.CompatUtils;
import au.com.fenratro.library.utils.DialogUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.BrandedBorderedButton;
import au.com.fenratro.library.views.MyListButton;
import au.com.fenratro.library.views.ProductAttributeView;
import au.com.fenratro.library.views.WrappingGridView;

import java.lang.ref.WeakReference;

import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

import utils.Config;

/**
 * Serves as the delegate for all three chooser steps, so a tint or swatch pick can lead into the
 * calculator and the calculator result comes back through addProductToMyList.
 */
public class ProductDetailFragment extends Fragment implements CalculatorFragment.CalculatorDelegate, TintFragment.TintFragmentDelegate, ColourSwatchFragment.ColourSwatchFragmentDelegate {
    /**
     * Bundle keys written by newInstance and read back in onAttach; both sides use these same
     * constants, so renaming one key changes it in both places.
     */
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_SHOW_ADD_TO_MY_LIST_BUTTON = "show_add_button";
    private static final String ARG_SHOW_RELATED_PRODUCTS = "show_related_products";
    private static final String ARG_SECTION_TITLE = "title";

    /**
     * Deserialized from the arguments in onAttach; onCreate, onCreateView and every click handler
     * dereference it without a null check.
     */
    private Product _product;
    private boolean _showRelatedProducts;
    /**
     * When false, the header add button is never built, which changes which header layout branch
     * is chosen in onCreateView; the footer add button is built regardless.
     */
    private boolean _showAddToMyListButton;
    /**
     * Assigned only when the related products list is built in onCreateView; the Project
     * Essentials button scrolls to it and does nothing while it is null.
     */
    private LinearLayout _relatedProductsSection;


    /**
     * One chooser dialog per fragment instance, created in onCreate and shared by the header,
     * footer and colour option buttons and by the delegate callbacks, which switch its page and
     * title or dismiss it.
     */
    private ProductChooserNavFragment _productChooserNavFragment;


    /**
     * Stores every input in the arguments Bundle rather than in fields, so the framework can
     * rebuild the fragment with the same product; putSerializable means the Product is written as
     * a Serializable value.
     */
    public static ProductDetailFragment newInstance(String section_title, Product product, boolean showAddToMyListButton, boolean showRelatedProducts) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, section_title);
        args.putSerializable(ARG_PRODUCT, product);
        args.putBoolean(ARG_SHOW_ADD_TO_MY_LIST_BUTTON, showAddToMyListButton);
        args.putBoolean(ARG_SHOW_RELATED_PRODUCTS, showRelatedProducts);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Public no-argument constructor that the fragment framework uses when it recreates this
     * fragment; all state comes from the arguments set by newInstance.
     */
    public ProductDetailFragment() {
    }



    @Override
    public void onAttach(Context context) {
        // Runs before onCreate, so the fields read here are ready for onCreate and onCreateView.
        // The cast requires the host activity to be a MainActivity, which is told the section
        // title before the fields are filled.
        super.onAttach(context);

        ((MainActivity) getActivity()).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE), false);

        _product = (Product) getArguments().getSerializable(ARG_PRODUCT);
        _showAddToMyListButton = getArguments().getBoolean(ARG_SHOW_ADD_TO_MY_LIST_BUTTON);
        _showRelatedProducts = getArguments().getBoolean(ARG_SHOW_RELATED_PRODUCTS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so the click listeners built later in onCreateView can
        // all refer to the same chooser instance.
        _productChooserNavFragment = ProductChooserNavFragment.newInstance();

        // The visualiser hint appears only when the product is visualisable, the build has a
        // visualiser and the hint flag is unset; the flag is set right after showing it, so later
        // detail screens skip the dialog.
        if(_product.isVisualisable && Config.HAS_VISUALISER && !SettingsManager.getInstance().hasSeenVisualiserProductHint()) {
            DialogUtils.showVisualiserProductSelectDialog(getActivity(), _product);
            SettingsManager.getInstance().setHasSeenVisualiserProductHint(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Declared final so the Project Essentials click handler can scroll this same view to the
        // related products section.
        final ScrollView rootView = new ScrollView(getActivity());
        rootView.setBackgroundColor(0xffffffff);

        // Read once while the view is built; it sets the header's top margin and offsets the
        // Project Essentials scroll so the section lands below the action bar.
        final int actionBarHeight = ((MainActivity)getActivity()).getSupportActionBar().getHeight();

        // Add content container view
        LinearLayout contentContainer = new LinearLayout(getActivity());
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        //Add header layout container
        LinearLayout headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);



        // Add add-to-my-list and/or visualiser buttons
        MyListButton addToMyListButton = null;
        // Picks the header button label. Example: a product with swatches that is not calculable
        // reads "Select Tint"; one with no drawdowns or swatches that is calculable reads "Amount
        // Needed"; with neither it reads "Add to My List".
        if (_showAddToMyListButton) {
            addToMyListButton = new MyListButton(getActivity(), Config.BUTTON_CORNER_RADIUS);
            addToMyListButton.setPadding(Device.toPixels(15), 0, Device.toPixels(15), 0);
            addToMyListButton.button.setTextSize(14);

            if (_product.drawdowns.size() > 0 || _product.swatches.size() > 0) {
                if (_product.isCalculable) {
                    addToMyListButton.setText("Amount Needed");

                    if(_product.isVisualisable && Config.HAS_VISUALISER) {
                        addToMyListButton.button.setTextSize(14);
                    }
                } else {
                    addToMyListButton.setText("Select Tint");
                }
            } else {
                if (_product.isCalculable) {
                    addToMyListButton.setText("Amount Needed");
                } else {
                    addToMyListButton.setText("Add to My List");
                }

            }

            addToMyListButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Dispatch order matters: drawdowns win over swatches, and swatches win over
                    // the calculator. Example: a product with both drawdowns and swatches opens
                    // the tint picker. Only the last case adds directly, with no tint and quantity
                    // 1. The fragment goes to the chooser inside a WeakReference as its delegate.
                    if(_product.drawdowns.size() > 0) {
                        _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                        _productChooserNavFragment.showTints(new WeakReference<TintFragment.TintFragmentDelegate>(ProductDetailFragment.this), _product);
                        _productChooserNavFragment.setTitle("Step 1 - Select Tint");
                    } else if(_product.swatches.size() > 0) {

                        _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                        _productChooserNavFragment.showColourSwatch(new WeakReference<ColourSwatchFragment.ColourSwatchFragmentDelegate>(ProductDetailFragment.this), _product, true);
                        _productChooserNavFragment.setTitle("Step 1 - Select Colour");

                    } else if (_product.isCalculable) {
                        _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                        _productChooserNavFragment.showCalculator(new WeakReference<CalculatorFragment.CalculatorDelegate>(ProductDetailFragment.this), _product, null);
                    } else {
                        addProductToMyList(null, _product, null, 1);
                    }
                }
            });
        }


        MyListButton visualiserButton = null;
        // Built only when the product is visualisable and the build has a visualiser. The click
        // stores the product on the Visualiser singleton first, then swaps in VisualiserFragment
        // on the back stack so Back returns to this screen.
        if (_product.isVisualisable && Config.HAS_VISUALISER) {
            visualiserButton = new MyListButton(getActivity(),Config.BUTTON_CORNER_RADIUS);
            visualiserButton.setPadding(Device.toPixels(15), 0, Device.toPixels(15), 0);
            visualiserButton.setText("Colour Visualiser");
            visualiserButton.button.setTextSize(14f);
            visualiserButton.button.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.eye_icon), null, null, null);
            visualiserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Visualiser.getInstance().setProduct(_product);

                    getFragmentManager().beginTransaction().replace(R.id.container, VisualiserFragment.newInstance("Visualiser")).addToBackStack(null).commit();
                }
            });

        }

        BrandedBorderedButton coloursOptionButton = null;
        // Lets the user browse the product's swatches. The chooser gets a null delegate here, so a
        // swatch picked from this button is not reported back to swatchChosen.
        if (_product.swatches.size() > 0) {
            coloursOptionButton = new BrandedBorderedButton(getActivity(), Config.BUTTON_CORNER_RADIUS);
            coloursOptionButton.setText("Colour Options");
            coloursOptionButton.button.setTextSize(14);
            coloursOptionButton.button.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Demi.ttf"));
            coloursOptionButton.button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.colour_options_icon), null, null, null);
            coloursOptionButton.setPadding(Device.toPixels(15), 0, Device.toPixels(15), 0);

            coloursOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                    _productChooserNavFragment.setTitle("Colour Options");
                    _productChooserNavFragment.showColourSwatch(null,_product,false);
                }
            });
        }



        BrandedBorderedButton projectEssentialsButton = null;
        // Shown only when related products are enabled for this screen and the product lists at
        // least one related ID.
        if (_showRelatedProducts && _product.relatedProductIDs.size() != 0) {
            projectEssentialsButton = new BrandedBorderedButton(getActivity(), Config.BUTTON_CORNER_RADIUS);
            projectEssentialsButton.setText("Project Essentials");
            projectEssentialsButton.button.setTextSize(14);
            projectEssentialsButton.button.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Demi.ttf"));

            Drawable drawable = getResources().getDrawable(R.drawable.project_essentials_button);
            // Tints the icon with the selected field colour; SRC_ATOP keeps the icon's shape and
            // replaces only its colour.
            drawable.setColorFilter(Config.FIELD_SELECTED_BG_COLOR, PorterDuff.Mode.SRC_ATOP);

            projectEssentialsButton.button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            projectEssentialsButton.setPadding(Device.toPixels(15), 0, Device.toPixels(15), 0);

            projectEssentialsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_relatedProductsSection != null) {
                        // Scroll so the related products section sits just below the action bar
                        int position = getRelativeTop(rootView,_relatedProductsSection);
                        rootView.smoothScrollTo(0,position  - actionBarHeight);



                    }
                }
            });
        }

        // Add buttons to layout
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Device.toPixels(44), 1.f);
        // The branches go from four buttons down to one, and the first match wins, so their order
        // matters. With all four there is a two-by-two grid: visualiser and colours on top, add
        // and essentials below. Inner padding of 7 on facing sides and 15 on outer sides leaves
        // matching gaps between neighbours.
        if (addToMyListButton != null && visualiserButton != null && coloursOptionButton != null && projectEssentialsButton != null) {
            LinearLayout buttonContainer = new LinearLayout(getActivity());
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            headerLayout.addView(buttonContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout topLevel  = new LinearLayout(getActivity());
            topLevel.setOrientation(LinearLayout.HORIZONTAL);
            buttonContainer.addView(topLevel);

            LinearLayout bottomLevel = new LinearLayout(getActivity());
            bottomLevel.setOrientation(LinearLayout.HORIZONTAL);
            buttonContainer.addView(bottomLevel);

            visualiserButton.setLayoutParams(buttonParams);
            visualiserButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            topLevel.addView(visualiserButton);

            coloursOptionButton.setLayoutParams(buttonParams);
            coloursOptionButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            topLevel.addView(coloursOptionButton);


            addToMyListButton.button.setTextSize(14f);
            addToMyListButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            addToMyListButton.setLayoutParams(buttonParams);
            bottomLevel.addView(addToMyListButton);

            projectEssentialsButton.setLayoutParams(buttonParams);
            projectEssentialsButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            bottomLevel.addView(projectEssentialsButton);

        } else if (addToMyListButton != null && visualiserButton != null && coloursOptionButton != null) {
            LinearLayout buttonContainer = new LinearLayout(getActivity());
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            headerLayout.addView(buttonContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout topLevel  = new LinearLayout(getActivity());
            topLevel.setOrientation(LinearLayout.HORIZONTAL);
            buttonContainer.addView(topLevel);

            visualiserButton.setLayoutParams(buttonParams);
            visualiserButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            topLevel.addView(visualiserButton);

            coloursOptionButton.setLayoutParams(buttonParams);
            coloursOptionButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            topLevel.addView(coloursOptionButton);


            addToMyListButton.button.setTextSize(14f);
            addToMyListButton.setLayoutParams(buttonParams);
            buttonContainer.addView(addToMyListButton);

        } else if (addToMyListButton != null && visualiserButton != null && projectEssentialsButton != null) {
            LinearLayout buttonContainer = new LinearLayout(getActivity());
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            headerLayout.addView(buttonContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout topLevel  = new LinearLayout(getActivity());
            topLevel.setOrientation(LinearLayout.HORIZONTAL);
            buttonContainer.addView(topLevel);

            visualiserButton.setLayoutParams(buttonParams);
            visualiserButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            topLevel.addView(visualiserButton);

            projectEssentialsButton.setLayoutParams(buttonParams);
            projectEssentialsButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            topLevel.addView(projectEssentialsButton);


            addToMyListButton.button.setTextSize(14f);
            addToMyListButton.setLayoutParams(buttonParams);
            buttonContainer.addView(addToMyListButton);

        } else if (addToMyListButton != null && coloursOptionButton != null && projectEssentialsButton != null) {
            App.log("Showing projectEssentialsButton as part of three");

            LinearLayout buttonContainer = new LinearLayout(getActivity());
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            headerLayout.addView(buttonContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout topLevel  = new LinearLayout(getActivity());
            topLevel.setOrientation(LinearLayout.HORIZONTAL);
            buttonContainer.addView(topLevel);


            addToMyListButton.button.setTextSize(14f);
            addToMyListButton.setLayoutParams(buttonParams);
            topLevel.addView(addToMyListButton);

            coloursOptionButton.setLayoutParams(buttonParams);
            coloursOptionButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            topLevel.addView(coloursOptionButton);

            projectEssentialsButton.setLayoutParams(buttonParams);
            buttonContainer.addView(projectEssentialsButton);



        } else if (addToMyListButton != null && visualiserButton != null) {
            visualiserButton.setLayoutParams(buttonParams);
            visualiserButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            headerLayout.addView(visualiserButton);
            addToMyListButton.setLayoutParams(buttonParams);
            addToMyListButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            headerLayout.addView(addToMyListButton);
        } else if (addToMyListButton == null && visualiserButton != null && coloursOptionButton != null) {
            visualiserButton.setLayoutParams(buttonParams);
            visualiserButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            headerLayout.addView(visualiserButton);
            coloursOptionButton.setLayoutParams(buttonParams);
            coloursOptionButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            headerLayout.addView(coloursOptionButton);

        } else if (addToMyListButton != null && coloursOptionButton != null) {
            addToMyListButton.setLayoutParams(buttonParams);
            addToMyListButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            headerLayout.addView(addToMyListButton);
            coloursOptionButton.setLayoutParams(buttonParams);
            coloursOptionButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            headerLayout.addView(coloursOptionButton);
        } else if (addToMyListButton != null && projectEssentialsButton != null) {
            addToMyListButton.setLayoutParams(buttonParams);
            addToMyListButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            headerLayout.addView(addToMyListButton);
            projectEssentialsButton.setLayoutParams(buttonParams);
            projectEssentialsButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);
            headerLayout.addView(projectEssentialsButton);
        } else if (addToMyListButton != null) {
            // A lone button gets wrap-content size with weight 1, so it stretches across the
            // header row.
            headerLayout.addView(addToMyListButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        } else if (visualiserButton != null) {
            headerLayout.addView(visualiserButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        } else if (coloursOptionButton != null) {
            headerLayout.addView(coloursOptionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        } else if (projectEssentialsButton != null) {
            headerLayout.addView(projectEssentialsButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        }

        // Add woodgrain background if configured
        if (Config.PRODUCT_DETAIL_HAS_HEADER_BG) {
            headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.woodbg_short));
        }
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // When the build draws a background behind the navigation bar, the header is pushed down
        // by the action bar height so it starts below the bar.
        if(Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            headerLayoutParams.topMargin = actionBarHeight;
        }
        headerLayout.setPadding(Device.toPixels(0), Device.toPixels(8), Device.toPixels(0), Device.toPixels(8));

        contentContainer.addView(headerLayout,headerLayoutParams);

        // Add Product image and icon attribute area layout
        LinearLayout productImageContainer = new LinearLayout(getActivity());
        productImageContainer.setPadding(Device.toPixels(16), Device.toPixels(16), Device.toPixels(16), Device.toPixels(16));
        productImageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Add product image
        final ImageView productIcon = new ImageView(getActivity());
        productIcon.setImageDrawable(getResources().getDrawable(R.drawable.products_placeholder));
        final LinearLayout.LayoutParams iconParams;

        // The store layout uses a fixed 210 dp tall image with no weight; otherwise the image is
        // 140 dp tall with weight 1, so it takes the width the attribute grid leaves beside it.
        if (Config.IS_STORE_APP) {
            iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Device.toPixels(210));
        } else {
            iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Device.toPixels(140));
            iconParams.weight = 1.f;
        }
        iconParams.setMargins(Config.IS_STORE_APP ? Device.toPixels(8) : 0, 0, Device.toPixels(16), 0);

        productIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the download is requested once, after the first layout pass has
                // given the view a real width and height.
                CompatUtils.removeOnGlobalLayoutListenerCompat(productIcon.getViewTreeObserver(), this);

                // Asks for an aspect-fit image sized to the laid-out view. On success it fades in
                // over 200 ms; on any error or null bitmap the placeholder drawable stays.
                HTTPClient.getInstance().getImageWithId(_product.imageID, new Size(productIcon.getWidth(), productIcon.getHeight()), HTTPClient.ContentMode.ASPECT_FIT, new BitmapResultHandler() {
                    @Override
                    public void onResult(Request request, Response response, Bitmap bitmap, net.velbeza.android.utilities.http.Error error) {
                        if (bitmap != null && error == null) {
                            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                            fadeIn.setDuration(200);
                            productIcon.setAnimation(fadeIn);
                            productIcon.setImageBitmap(bitmap);
                        }
                    }
                }, true);
            }
        });

        productIcon.setLayoutParams(iconParams);



        productImageContainer.addView(productIcon);

        // Add Icon Attributes
        WrappingGridView wrappingGridView = new WrappingGridView(getActivity());
        // A transparent selector, so tapping a grid cell draws no highlight.
        wrappingGridView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Three columns share this fixed width: 261 dp gives 87 dp per column in the store layout
        // and 174 dp gives 58 dp otherwise.
        wrappingGridView.setLayoutParams(new LinearLayout.LayoutParams(Device.toPixels(Config.IS_STORE_APP ? 261 : 174), LinearLayout.LayoutParams.WRAP_CONTENT));
        wrappingGridView.setNumColumns(3);

        IconAttributeAdapter iconAttributeAdapter = new IconAttributeAdapter(getActivity());
        // The adapter is filled from the product's icon attribute IDs before it is attached, so
        // the grid shows one cell per ID at its first layout.
        iconAttributeAdapter.buildData(_product.iconAttributeIDs);

        wrappingGridView.setAdapter(iconAttributeAdapter);
        productImageContainer.addView(wrappingGridView);
        contentContainer.addView(productImageContainer);

        // Add Product Name
        TextView productNameView = new TextView(getActivity());
        productNameView.setText(_product.name);
        // The store layout uses larger text and wider side padding, 24 sp with 32 dp instead of 16
        // sp with 16 dp, and keeps the same brand colour and typeface.
        productNameView.setTextSize(Config.IS_STORE_APP ? 24 : 16);

        productNameView.setTypeface(TypefaceCache.getInstance().getTypeface("VenusSBOP-BoldExtended.otf"));
        productNameView.setTextColor(Config.BRAND_TEXT_COLOR);
        productNameView.setPadding(Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(8), Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(8));
        contentContainer.addView(productNameView);

        // Add Product Description
        TextView productDescriptionView = new TextView(getActivity());
        productDescriptionView.setText(_product.productDescription);
        productDescriptionView.setTextSize(Config.IS_STORE_APP ? 24 : 16);
        // In the store layout the description keeps the default typeface; only other builds load
        // the Franklin Gothic book face.
        if(!Config.IS_STORE_APP) {
            productDescriptionView.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Book.ttf"));
        }
        productDescriptionView.setTextColor(Config.BRAND_TEXT_COLOR);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(Config.IS_STORE_APP ? 32 : 16), Device.toPixels(Config.IS_STORE_APP ? 32 : 16));
        productDescriptionView.setLayoutParams(descParams);
        contentContainer.addView(productDescriptionView);

        // Add Product Text Attributes
        for (TextAttribute textAttribute : _product.textAttributes) {
            FrameLayout dividerView = new FrameLayout(getActivity());
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Device.toPixels(1)));
            dividerView.setBackgroundColor(Color.parseColor("#cccccc"));
            contentContainer.addView(dividerView);

            ProductAttributeView textAttributeView = new ProductAttributeView(getActivity(), textAttribute.label, textAttribute.value);
            contentContainer.addView(textAttributeView);
        }
        FrameLayout dividerView = new FrameLayout(getActivity());
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Device.toPixels(1)));
        dividerView.setBackgroundColor(Color.parseColor("#cccccc"));
        contentContainer.addView(dividerView);

        // Configure Footer Bar
        LinearLayout footerBar = new LinearLayout(getActivity());
        contentContainer.addView(footerBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Its label follows the same rules as the header button. Its 72 dp side padding holds
        // while it is the only footer button and becomes 15/7 when the visualiser button joins it.
        final MyListButton addButton = new MyListButton(getActivity(), Config.BUTTON_CORNER_RADIUS);
        addButton.setPadding(Device.toPixels(72), 0, Device.toPixels(72), 0);
        addButton.button.setTextSize(14);
        if (Config.PRODUCT_DETAIL_HAS_FOOTER_BG) {
            footerBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.woodbg_short));
        }
        if (_product.drawdowns.size() > 0 || _product.swatches.size() > 0) {
            if (_product.isCalculable) {
                addButton.setText("Amount Needed");
                if(_product.isVisualisable && Config.HAS_VISUALISER) {
                    addButton.button.setTextSize(14);
                }
            } else {
                addButton.setText("Select Tint");
            }
        } else {
            if (_product.isCalculable) {
                addButton.setText("Amount Needed");
            } else {
                addButton.setText("Add to My List");
            }
        }
        addButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Device.toPixels(72), 1.f));
        addButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Same dispatch as the header add button: tint picker, then colour picker, then
                // calculator, else a direct add of quantity 1 with no tint.
                if(_product.drawdowns.size() > 0) {
                    _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                    _productChooserNavFragment.showTints(new WeakReference<TintFragment.TintFragmentDelegate>(ProductDetailFragment.this), _product);
                    _productChooserNavFragment.setTitle("Step 1 - Select Tint");
                } else if(_product.swatches.size() > 0) {

                    _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                    _productChooserNavFragment.showColourSwatch(new WeakReference<ColourSwatchFragment.ColourSwatchFragmentDelegate>(ProductDetailFragment.this), _product, true);
                    _productChooserNavFragment.setTitle("Step 1 - Select Colour");

                } else if (_product.isCalculable) {
                    _productChooserNavFragment.show(getChildFragmentManager(), "productChooserNavFragment");
                    _productChooserNavFragment.showCalculator(new WeakReference<CalculatorFragment.CalculatorDelegate>(ProductDetailFragment.this), _product, null);
                } else {
                    addProductToMyList(null, _product, null, 1);
                }
            }
        });
        footerBar.addView(addButton);

        // The footer visualiser button appears on the same condition as the header one and does
        // the same thing, so the action stays reachable after scrolling.
        if (_product.isVisualisable && Config.HAS_VISUALISER) {
            MyListButton footerVisualiserButton = new MyListButton(getActivity(),Config.BUTTON_CORNER_RADIUS);
            footerVisualiserButton.setPadding(Device.toPixels(72), 0, Device.toPixels(72), 0);
            footerVisualiserButton.setText("Colour Visualiser");
            footerVisualiserButton.button.setTextSize(14f);
            footerVisualiserButton.button.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.eye_icon), null, null, null);
            footerVisualiserButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Device.toPixels(72), 1.f));
            footerVisualiserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Visualiser.getInstance().setProduct(_product);

                    getFragmentManager().beginTransaction().replace(R.id.container, VisualiserFragment.newInstance("Visualiser")).addToBackStack(null).commit();
                }
            });
            footerBar.addView(footerVisualiserButton);

            // With two footer buttons, paddings switch to 15 outside and 7 inside so the pair sits
            // evenly across the bar.
            addButton.setPadding(Device.toPixels(15), 0, Device.toPixels(7), 0);
            footerVisualiserButton.setPadding(Device.toPixels(7), 0, Device.toPixels(15), 0);

        }

        // Show Related Items
        if (_showRelatedProducts && _product.relatedProductIDs != null && _product.relatedProductIDs.size() != 0) {
            _relatedProductsSection = new LinearLayout(getActivity());
            _relatedProductsSection.setPadding(Device.toPixels(24), Device.toPixels(4), Device.toPixels(4), Device.toPixels(8));
            _relatedProductsSection.setOrientation(LinearLayout.HORIZONTAL);

            ImageView related_icon = new ImageView(getActivity());
            related_icon.setImageDrawable(getResources().getDrawable(R.drawable.project_essentials_button));
            LinearLayout.LayoutParams related_icon_params = new LinearLayout.LayoutParams(Device.toPixels(24), Device.toPixels(24));
            related_icon_params.leftMargin = Device.toPixels(16);
            related_icon.setLayoutParams(related_icon_params);
            TextView about_label = new TextView(getActivity());
            // A black strip with white 18 sp text and the essentials icon heads the related list;
            // this strip is the scroll target of the Project Essentials button.
            _relatedProductsSection.setBackgroundColor(Color.parseColor("#000000"));
            about_label.setText("Project Essentials");
            about_label.setTextSize(18);
            about_label.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            about_label.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Book.ttf"));
            about_label.setTextColor(Color.parseColor("#ffffff"));
            LinearLayout.LayoutParams about_label_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            about_label_params.leftMargin = Device.toPixels(8);
            about_label_params.rightMargin = Device.toPixels(40);
            about_label.setLayoutParams(about_label_params);
            _relatedProductsSection.addView(related_icon);
            _relatedProductsSection.addView(about_label);

            contentContainer.addView(_relatedProductsSection);

            for (int loop = 0; loop < _product.relatedProductIDs.size(); loop++) {
                // Each row is inflated against contentContainer so its layout params fit a
                // LinearLayout, and it is added at once in case it is removed again below.
                View rootView2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_product, contentContainer, false);
                contentContainer.addView(rootView2);

                // The lookup may return null for an ID that AppData does not know: that row is
                // left out.
                final Product product = AppData.getInstance().productWithId(_product.relatedProductIDs.get(loop));
                if (product == null) {
                    contentContainer.removeView(rootView2);
                    continue;
                }
                // Opens the related product in a new detail screen with the add button shown and
                // related products hidden, so that screen lists no further related items; the back
                // stack returns here.
                rootView2.setClickable(true);
                rootView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (product != null) {
                            getFragmentManager().beginTransaction().replace(R.id.container, ProductDetailFragment.newInstance("Product Details", product, true, false)).addToBackStack(null).commit();
                        }
                    }
                });

                TextView title = (TextView) rootView2.findViewById(R.id.title);
                title.setText(product.name);
                TextView desc = (TextView) rootView2.findViewById(R.id.description);
                desc.setText(product.productDescription);
                TextView footer = (TextView) rootView2.findViewById(R.id.footer);
                // Each row shows the related product's own name, description and listing
                // attributes rather than the parent product's.
                footer.setText(product.listingAttributes);

                title.setTextColor(Config.BRAND_TEXT_COLOR);
                desc.setTextColor(Config.BRAND_TEXT_COLOR);
                footer.setTextColor(Config.BRAND_TEXT_COLOR);
                title.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Demi.ttf"));
                if(!Config.IS_STORE_APP) {
                    desc.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Book.ttf"));
                    footer.setTypeface(TypefaceCache.getInstance().getTypeface("FranklinGothic-Demi.ttf"));
                }


                final ImageView icon = (ImageView) rootView2.findViewById(R.id.icon);

                // The icon's size is known by the pre-draw stage, so the download request uses its
                // measured width and height; returning true lets the frame draw.
                icon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        product.downloadImageAtSize(new Size(icon.getWidth(), icon.getHeight()), new BitmapResultHandler() {
                            @Override
                            public void onResult(Request request, Response response, Bitmap bitmap, net.velbeza.android.utilities.http.Error error) {
                                // The bitmap is applied only when no error was reported; otherwise
                                // the row keeps whatever image its layout defines.
                                if (error == null) {
                                    icon.setImageBitmap(bitmap);
                                }
                            }
                        });

                        return true;
                    }
                });

                // Dividers go between rows by loop index, not after the last one. Example: three
                // related IDs get dividers after indexes 0 and 1.
                if (loop != _product.relatedProductIDs.size() - 1) {
                    FrameLayout footerDividerView = new FrameLayout(getActivity());
                    footerDividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Device.toPixels(1)));
                    footerDividerView.setBackgroundColor(Color.parseColor("#cccccc"));
                    contentContainer.addView(footerDividerView);
                }
            }
        }

        rootView.addView(contentContainer);

        // Records the screen under a name that includes the product, for example "Product detail -
        // " followed by the product name.
        AnalyticsManager.getInstance().trackScreen(String.format("Product detail - %s", _product.name));

        return rootView;
    }


    @Override
    public void addProductToMyList(CalculatorFragment source, Product product, String tintName, int quantity) {
        MyListLine listLine = MyList.getInstance().lineWithProductID(product.id, tintName);
        addLineToMyList(listLine, product, tintName, quantity);
    }


    /**
     * With no existing line, a new one is stored with the given quantity and a confirmation offers
     * either closing the chooser or opening My List. With an existing line, the user is asked
     * first; confirming adds the quantities, for example 2 on the list plus 3 chosen saves 5.
     */
    public void addLineToMyList(final MyListLine listLine, final Product product, final String tintName, final int quantity) {
        if (listLine == null) {
            MyListLine newListLine = new MyListLine().initWithProductID(product.id,tintName,quantity);
            MyList.getInstance().addOrUpdateLine(newListLine);

            DialogUtils.showProductAddedDialog(getActivity(), product.name, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checking getDialog keeps this from dismissing a chooser that is not showing,
                    // as when the item was added directly without opening the chooser.
                    if (_productChooserNavFragment != null && _productChooserNavFragment.getDialog() != null) {
                        _productChooserNavFragment.dismiss();

                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Replaces the whole container with My List and adds the change to the back
                    // stack, so Back returns to this detail screen.
                    getFragmentManager().beginTransaction().replace(R.id.container, MyListFragment.newInstance("My List")).addToBackStack(null).commit();
                }
            });
        } else {
            DialogUtils.showProductAlreadyOnListDialog(getActivity(), product, listLine.quantity, quantity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Changes the existing line object in place, then hands it back to the list so
                    // the new quantity is stored.
                    listLine.quantity += quantity;
                    MyList.getInstance().addOrUpdateLine(listLine);
                    DialogUtils.showQuantityUpdatedDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (_productChooserNavFragment != null && _productChooserNavFragment.getDialog() != null) {
                                _productChooserNavFragment.dismiss();
                            }
                        }
                    });
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only closes this dialog, so the list and the chooser are left
                    // unchanged.
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void tintChosen(TintFragment source, Drawdown drawdown) {
        if (_product.isCalculable) {
            _productChooserNavFragment.showCalculator(new WeakReference<CalculatorFragment.CalculatorDelegate>(this), _product, drawdown.tintName);
            _productChooserNavFragment.setTitle("Step 2 - Amount Need");
        } else {
            _productChooserNavFragment.dismiss();
            addLineToMyList(MyList.getInstance().lineWithProductID(_product.id,drawdown.tintName), _product, drawdown.tintName, 1);
        }
    }

    @Override
    public void swatchChosen(ColourSwatchFragment source, Swatch swatch) {
        if (_product.isCalculable) {
            _productChooserNavFragment.showCalculator(new WeakReference<CalculatorFragment.CalculatorDelegate>(this), _product, swatch.name);
            _productChooserNavFragment.setTitle("Step 2 - Amount Need");
        } else {
            _productChooserNavFragment.dismiss();
            addLineToMyList(MyList.getInstance().lineWithProductID(_product.id,swatch.name), _product, swatch.name, 1);
        }
    }



    /**
     * Sums each view's top offset up the parent chain until parent is reached. Example: a section
     * 400 px into a container at 0 in the ScrollView gives 400 + 0 = 400. myView must lie inside
     * parent, or the recursion never reaches it.
     */
    private int getRelativeTop(View parent ,View myView) {
        if (myView.getParent() == parent)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop(parent,(View) myView.getParent());
    }



}
