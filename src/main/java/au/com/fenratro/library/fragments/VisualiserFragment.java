/*
 * Builds its views in code and draws the picture from the shared Visualiser state: the product,
 * the tint (drawdown), the timber and an optional photo. Choosing a product, timber, tint or photo
 * updates that state and calls render. render fetches the timber image, computes the bare image
 * and one bitmap per coat on a background thread, and passes them to showLayers on the main
 * thread. showLayers stacks one ImageView per bitmap and adds one handle per coat. placeHandles
 * then clips each coat layer from its handle's x to the right edge, so _layers, _handles and
 * _handlePositions must keep matching indexes.
 */
package au.com.fenratro.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.OnButtonSelectedListener;
import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.VisualiserProcessor;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.DrawdownAdapter;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.DownloadedImage;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.models.Visualiser;
import au.com.fenratro.library.models.VisualiserTimber;
import au.com.fenratro.library.utils.DialogUtils;
import au.com.fenratro.library.utils.MediaUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.BrandedBorderedButton;
import au.com.fenratro.library.views.BrandedVisualiserDraggableView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.velbeza.android.utilities.Async;
import net.velbeza.android.utilities.Device;
import net.velbeza.android.utilities.Size;

import utils.Config;

/**
 * Shows the current product's tint on a timber, coat by coat: the bare timber and each coat side
 * by side, divided by handles that can be dragged. The product's tints are above, the timber below.
 * A tap on the picture fills the screen with it; another brings the pickers back.
 */
public class VisualiserFragment extends Fragment implements OnButtonSelectedListener,
        ProductChooserFragment.ProductChooserDelegate, TimberChooserFragment.TimberChooserDelegate {
    /**
     * Argument key for the title, read back in onAttach to report it to the activity.
     */
    private static final String ARG_SECTION_TITLE = "title";
    /**
     * Request code that lets onActivityResult pick out the camera's answer.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * One chooser serves both product and timber choices; the delegate callbacks dismiss it.
     */
    private ProductChooserNavFragment _chooser;
    private TextView _productName;
    private TextView _timberName;
    private RecyclerView _tints;
    private DrawdownAdapter _drawdownAdapter;
    private LinearLayout _header;
    private LinearLayout _footer;
    private FrameLayout _picture;
    /**
     * The bare timber first, then one view per coat, each showing from its handle to the right.
     */
    private final ArrayList<ImageView> _layers = new ArrayList<>();
    /**
     * Handle i sits between layer i and layer i + 1, so there is one handle fewer than there are
     * layers.
     */
    private final ArrayList<BrandedVisualiserDraggableView> _handles = new ArrayList<>();
    /**
     * X of each handle in picture pixels, with the same index as _handles. The values stay in
     * left-to-right order because drags are clamped between neighbours. Clearing the list puts the
     * handles back into equal strips.
     */
    private final ArrayList<Float> _handlePositions = new ArrayList<>();
    /**
     * Set by takePhoto and read in onActivityResult; the camera app writes the picture to this
     * file.
     */
    private File _photoFile;

    public static VisualiserFragment newInstance(String title) {
        VisualiserFragment fragment = new VisualiserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The size the timber images are fetched at: the screen's width, two thirds as tall.
     */
    public static Size visualiserImageSize() {
        // Integer arithmetic: a width of 1080 gives 1080 × 720.
        return new Size(Device.SCREEN_WIDTH, Device.SCREEN_WIDTH * 2 / 3);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A drawer section when it starts the back stack, a pushed screen from a product's detail.
        ((MainActivity) context).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE), getParentFragmentManager().getBackStackEntryCount() == 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so the same chooser lasts across view
        // re-creation.
        _chooser = ProductChooserNavFragment.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TypefaceCache typefaceCache = TypefaceCache.getInstance();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Config.WINDOW_BG_COLOR);

        _header = new LinearLayout(getActivity());
        _header.setOrientation(LinearLayout.VERTICAL);
        _header.setBackgroundColor(Config.ACTION_BAR_BG_COLOR);
        _productName = new TextView(getActivity());
        _productName.setTextColor(Color.WHITE);
        _productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _productName.setTypeface(typefaceCache.getTypeface("FranklinGothic-Demi.ttf"));
        _productName.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), 0);
        // Tapping the product name opens the product chooser again.
        _productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProduct();
            }
        });
        _header.addView(_productName);
        _tints = new RecyclerView(getActivity());
        _tints.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        _tints.setPadding(0, Device.toPixels(5), 0, Device.toPixels(5));
        // This fragment is the adapter's listener, so a tint tap arrives in buttonSelected with
        // its position; showProduct attaches the adapter once its data is built.
        _drawdownAdapter = new DrawdownAdapter(getActivity(), this);
        _header.addView(_tints);
        root.addView(_header);

        _picture = new FrameLayout(getActivity());
        _picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        // Only a change of width drops the positions, for example on rotation, so the handles
        // reset to equal strips at the new size; a change of height alone keeps them.
        _picture.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                if (r - l != oldR - oldL) {
                    _handlePositions.clear();
                    placeHandles();
                }
            }
        });
        // Height 0 with weight 1 gives the picture whatever space the header and footer leave.
        root.addView(_picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        _footer = new LinearLayout(getActivity());
        _footer.setGravity(Gravity.CENTER_VERTICAL);
        _footer.setBackgroundColor(Config.ACTION_BAR_BG_COLOR);
        _footer.setPadding(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));
        _timberName = new TextView(getActivity());
        _timberName.setTextColor(Color.WHITE);
        _timberName.setTypeface(typefaceCache.getTypeface("FranklinGothic-Book.ttf"));
        _footer.addView(_timberName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        _footer.addView(footerButton("Change Timber", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTimber();
            }
        }));
        _footer.addView(footerButton("Use your own timber", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useCamera();
            }
        }));
        root.addView(_footer);

        // Tracked on each view creation, not just once per fragment.
        AnalyticsManager.getInstance().trackScreen("Visualiser");
        return root;
    }

    private BrandedBorderedButton footerButton(String text, View.OnClickListener listener) {
        BrandedBorderedButton button = new BrandedBorderedButton(getActivity(), Config.BUTTON_CORNER_RADIUS);
        button.setText(text);
        button.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Left padding spaces the two footer buttons apart.
        button.setPadding(Device.toPixels(4), 0, 0, 0);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no product yet, the chooser opens at once. Otherwise the picture is shown, and the
        // intro hint appears only the first time, because the flag is set right after it shows.
        if (Visualiser.getInstance().product == null) {
            chooseProduct();
        } else {
            showProduct();
            if (!SettingsManager.getInstance().hasSeenVisualiserIntroHint()) {
                DialogUtils.showVisualiserIntoDialog(getActivity());
                SettingsManager.getInstance().setHasSeenVisualiserIntroHint(true);
            }
        }
    }

    /**
     * Shows the action bar again in case full screen hid it, so the next screen does not open
     * without it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).getSupportActionBar().show();
    }

    private void chooseProduct() {
        // The product filter asks for all brands and all internal and external types.
        _chooser.show(getChildFragmentManager(), "productChooserNavFragment");
        _chooser.setTitle("Choose Product");
        _chooser.showProductChooser(new WeakReference<ProductChooserFragment.ProductChooserDelegate>(this),
                new ProductFilter(null, AppData.BrandType.ALL, null, AppData.IntExtType.ALL, false, true));
    }

    private void chooseTimber() {
        // The timber list depends on the product's internal or external type, so there is nothing
        // to offer without a product.
        if (Visualiser.getInstance().product == null) {
            return;
        }
        _chooser.show(getChildFragmentManager(), "productChooserNavFragment");
        _chooser.setTitle("Choose Timber");
        _chooser.showTimberChooser(new WeakReference<TimberChooserFragment.TimberChooserDelegate>(this),
                AppData.getInstance().visualiserTimbersForIntExtType(Visualiser.getInstance().product.getInternalExternal()));
        // The timber hint appears once, since its flag is set right after the dialog is shown.
        if (!SettingsManager.getInstance().hasSeenVisualiserTimberHint()) {
            DialogUtils.showVisualiserTimberSelectDialog(getActivity());
            SettingsManager.getInstance().setHasSeenVisualiserTimberHint(true);
        }
    }

    private void useCamera() {
        // After the hint has been seen, the camera opens at once. Before that, the flag is set and
        // the camera opened only from the dialog's click listener.
        if (SettingsManager.getInstance().hasSeenVisualiserCameraHint()) {
            takePhoto();
            return;
        }
        DialogUtils.showVisualiserCameraDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsManager.getInstance().setHasSeenVisualiserCameraHint(true);
                takePhoto();
            }
        });
    }

    private void takePhoto() {
        try {
            // If the file cannot be created, the camera is not opened and nothing is reported.
            _photoFile = MediaUtils.createImageFile(getActivity());
        } catch (IOException e) {
            return;
        }
        // The authority is the package name plus ".fileprovider", which must match the
        // FileProvider the app declares; the write grant lets the camera app save into the file.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", _photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.VISUALISER, "Use camera", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled capture and a missing file.
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || _photoFile == null) {
            return;
        }
        // An unreadable file decodes to null and changes nothing. A good photo becomes the custom
        // image in the shared state, and render later scales it to the timber image's size.
        Bitmap photo = BitmapFactory.decodeFile(_photoFile.getPath());
        if (photo != null) {
            Visualiser.getInstance().customImage = MediaUtils.rotateImageIfRequired(photo, _photoFile.getPath());
            _timberName.setText("Your own timber");
            render();
        }
    }

    @Override
    public void productChosen(ProductChooserFragment fragment, Product product) {
        // showProduct then rebuilds the tint list for the new product and renders again.
        Visualiser.getInstance().setProduct(product);
        _chooser.dismiss();
        showProduct();
        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.VISUALISER, "Choose product", product.name);
    }

    @Override
    public void timberChosen(TimberChooserFragment sender, VisualiserTimber chosenTimber) {
        Visualiser.getInstance().timber = chosenTimber;
        // Choosing a timber drops any photo, so the timber's own image is shown again.
        Visualiser.getInstance().customImage = null;
        _chooser.dismiss();
        showProduct();
        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.VISUALISER, "Choose timber", chosenTimber.name);
    }

    @Override
    public void buttonSelected(Button button, int position) {
        // The position indexes product.drawdowns, the same list the adapter was built from in
        // showProduct.
        Visualiser.getInstance().drawdown = Visualiser.getInstance().product.drawdowns.get(position);
        render();
        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.VISUALISER, "Choose tint", Visualiser.getInstance().drawdown.tintName);
    }

    private void showProduct() {
        Visualiser visualiser = Visualiser.getInstance();
        _productName.setText(visualiser.product.name);
        // While a photo is in use the label keeps "Your own timber".
        if (visualiser.customImage == null) {
            _timberName.setText(visualiser.timber().name);
        }
        _drawdownAdapter.buildData(visualiser.product);
        _tints.setAdapter(_drawdownAdapter);
        render();
    }

    /**
     * Renders the drawdown's coats on the timber image, each coat on the last, as the tint
     * previews do, and shows the bare timber and every coat.
     */
    private void render() {
        // The state is read once, before the async work, so a change made while it runs does not
        // mix into this render.
        final Visualiser visualiser = Visualiser.getInstance();
        final Drawdown drawdown = visualiser.drawdown;
        final VisualiserTimber timber = visualiser.timber();
        // Without a tint only the bare image is produced; otherwise the count is the product's
        // minCoats, and both drawdown.coats and timber.coats are read up to that index.
        final int coats = drawdown == null ? 0 : visualiser.product.minCoats;
        visualiser.timberImage(new DownloadedImage.ResultHandler() {
            @Override
            public void onResult(final DownloadedImage image) {
                // No image means nothing is drawn and the current layers stay.
                if (image.image == null) {
                    return;
                }
                Async.doOnBackgroundThread(new Async.Task() {
                    @Override
                    public void execute(Context currentContext) {
                        int width = image.image.getWidth();
                        int height = image.image.getHeight();
                        final ArrayList<Bitmap> results = new ArrayList<>();
                        // Layer 0: the photo scaled to the timber image's size, or a mutable copy
                        // of the timber image.
                        Bitmap lastCoatedImage = visualiser.customImage != null ?
                                Bitmap.createScaledBitmap(visualiser.customImage, width, height, true) :
                                image.image.copy(Bitmap.Config.ARGB_8888, true);
                        results.add(lastCoatedImage);
                        if (coats > 0) {
                            // The three solid-colour bitmaps are made once at full size and reused
                            // for every coat.
                            Bitmap tintMultiplyImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            tintMultiplyImage.eraseColor(Color.rgb(drawdown.sRGB().r, drawdown.sRGB().g, drawdown.sRGB().b));
                            Bitmap woodLuminosityImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            woodLuminosityImage.eraseColor(Color.rgb(timber.sRGB().r, timber.sRGB().g, timber.sRGB().b));
                            Bitmap whiteOpacityImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            whiteOpacityImage.eraseColor(Color.WHITE);
                            for (int i = 0; i < coats; i++) {
                                // Each coat is applied to the previous coat's output; with 2 coats
                                // the results are the bare image, coat 1, then coat 2 on top of
                                // coat 1.
                                lastCoatedImage = VisualiserProcessor.process(drawdown.coats.get(i), timber.coats.get(i), lastCoatedImage,
                                        tintMultiplyImage, woodLuminosityImage, whiteOpacityImage);
                                // The brightness correction goes on a copy, so the next coat still
                                // builds on the uncorrected image.
                                Bitmap result = lastCoatedImage.copy(Bitmap.Config.ARGB_8888, true);
                                if (drawdown.brightnessCorrection != 0) {
                                    result = VisualiserProcessor.imageByAdjustingBrightness(drawdown.brightnessCorrection, result);
                                }
                                results.add(result);
                            }
                        }
                        // Views may only be changed on the main thread.
                        Async.doOnMainThread(currentContext, new Async.Task() {
                            @Override
                            public void execute(Context currentContext) {
                                showLayers(results);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showLayers(ArrayList<Bitmap> images) {
        // The view may have been destroyed while the images were computed.
        if (getView() == null) {
            return;
        }
        _picture.removeAllViews();
        _layers.clear();
        _handles.clear();
        _handlePositions.clear();
        // All layers fill the picture in order, later ones on top; placeHandles' clipping is what
        // lets the lower layers show through.
        for (int i = 0; i < images.size(); i++) {
            ImageView layer = new ImageView(getActivity());
            layer.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layer.setImageBitmap(images.get(i));
            _picture.addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _layers.add(layer);
        }
        // One handle per coat, labelled with the number of coats to its right; for example handle
        // 1 reads "1 COAT" and handle 2 reads "2 COATS".
        for (int i = 1; i < images.size(); i++) {
            BrandedVisualiserDraggableView handle = new BrandedVisualiserDraggableView(getActivity());
            handle.detailLabel.setText(String.valueOf(i));
            handle.titleLabel.setText(i == 1 ? "COAT" : "COATS");
            // The vertical title draws across its (swapped) frame.
            handle.layout.setClipChildren(false);
            // Handle i controls position i - 1, the left edge of layer i.
            handle.setOnTouchListener(new HandleDragListener(i - 1));
            _picture.addView(handle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _handles.add(handle);
        }
        // Posted so that it runs after layout; before that the width is 0 and placeHandles does
        // nothing.
        _picture.post(new Runnable() {
            @Override
            public void run() {
                placeHandles();
            }
        });
    }

    /**
     * Puts each handle at its position, equal strips at first, and shows each coat from its
     * handle to the right.
     */
    private void placeHandles() {
        int width = _picture.getWidth();
        if (width == 0) {
            return;
        }
        for (int i = 0; i < _handles.size(); i++) {
            if (_handlePositions.size() <= i) {
                // Only missing positions are filled, so dragged ones are kept; a width of 900 with
                // 2 handles gives 300 and 600.
                _handlePositions.add((float) width * (i + 1) / (_handles.size() + 1));
            }
            float x = _handlePositions.get(i);
            BrandedVisualiserDraggableView handle = _handles.get(i);
            // Centres the handle on its x.
            handle.setTranslationX(x - handle.getWidth() / 2f);
            // Layer i + 1 is visible only from x to the right edge; with handles at 300 and 600,
            // the bare timber shows left of 300, coat 1 between 300 and 600, and coat 2 from 600
            // on. Layer 0 is never clipped.
            _layers.get(i + 1).setClipBounds(new Rect((int) x, 0, width, _picture.getHeight()));
        }
    }

    private void toggleFullScreen() {
        // The header's visibility holds the full-screen state; the footer and action bar follow
        // it.
        boolean fullScreen = _header.getVisibility() == View.VISIBLE;
        _header.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        _footer.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (fullScreen) {
            ((MainActivity) getActivity()).getSupportActionBar().hide();
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().show();
        }
    }

    /**
     * Drags a handle between its neighbours.
     */
    private class HandleDragListener implements View.OnTouchListener {
        /**
         * Index into _handles and _handlePositions.
         */
        private final int _index;

        HandleDragListener(int index) {
            _index = index;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The touch x is relative to the handle, so adding its translation gives the x in
                // the picture.
                float x = v.getTranslationX() + event.getX();
                // Clamped to the neighbours; with handles at 300 and 600, dragging the first to
                // 700 stops it at 600, so handles can meet but never cross.
                float min = _index > 0 ? _handlePositions.get(_index - 1) : 0;
                float max = _index < _handlePositions.size() - 1 ? _handlePositions.get(_index + 1) : _picture.getWidth();
                _handlePositions.set(_index, Math.max(min, Math.min(max, x)));
                placeHandles();
            }
            // Consuming every event keeps the gesture with this handle, and keeps the touch from
            // reaching the picture's tap listener.
            return true;
        }
    }
}
