/*
 * Exercises the colour visualiser through its UI: from a product detail, from the drawer, with a
 * camera photo, and in the tint step's previews. Visualiser.getInstance() is shared state that
 * outlives a single test, so the @Before clears its choices. The picture is read as the second
 * child of the fragment's root view: its ImageViews are the layers and its
 * BrandedVisualiserDraggableViews are the handles. A rerender is detected when the coat bitmaps
 * are replaced, and colours are checked at the centre pixel. The last test recomputes the expected
 * tint preview with VisualiserProcessor and waits until the screen shows it.
 */
package au.com.fenratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import au.com.fenratro.library.VisualiserProcessor;
import au.com.fenratro.library.fragments.VisualiserFragment;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.Visualiser;
import au.com.fenratro.library.models.VisualiserTimber;
import au.com.fenratro.library.views.BrandedVisualiserDraggableView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.velbeza.android.utilities.Size;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class VisualiserTest extends AppRunner {

    /** As at a first start: no product, timber or photo chosen yet. */
    @Before
    public void nothingChosen() {
        // Without this reset, the product and timber chosen in one test would carry over into the
        // next.
        Visualiser visualiser = Visualiser.getInstance();
        visualiser.product = null;
        visualiser.drawdown = null;
        visualiser.timber = null;
        visualiser.customImage = null;
    }

    private void openFromDetail(String side, String project, String product) {
        start();
        click(side);
        click(project);
        click("Enhance your natural timber");
        click(product);
        // The hint dialogs are dismissed only when they appear, so the helper works whether or not
        // they show.
        if (shows("See the effect!")) {
            click("OK");
        }
        click("Colour Visualiser");
        // More than one layer means at least one coat has been drawn over the bare timber.
        waitFor(() -> layers().size() > 1);
        if (shows("Product Visualiser")) {
            click("OK");
        }
    }

    private ViewGroup picture() {
        // This relies on the picture being child 1 of the fragment's root view.
        return (ViewGroup) ((ViewGroup) screen().getView()).getChildAt(1);
    }

    /** The bare timber, then each coat. */
    private ArrayList<Bitmap> layers() {
        ArrayList<Bitmap> layers = new ArrayList<>();
        // Once the screen is no longer a VisualiserFragment the loop stops, so polling this before
        // the visualiser opens gives an empty list rather than failing a cast.
        for (int i = 0; screen() instanceof VisualiserFragment && i < picture().getChildCount(); i++) {
            if (picture().getChildAt(i) instanceof ImageView) {
                layers.add(((BitmapDrawable) ((ImageView) picture().getChildAt(i)).getDrawable()).getBitmap());
            }
        }
        return layers;
    }

    private ArrayList<String> handles() {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < picture().getChildCount(); i++) {
            if (picture().getChildAt(i) instanceof BrandedVisualiserDraggableView) {
                // Labels are collected in child order, which is the order of the handles.
                labels.add(((BrandedVisualiserDraggableView) picture().getChildAt(i)).detailLabel.getText().toString());
            }
        }
        return labels;
    }

    private static int centre(Bitmap bitmap) {
        // For the 40×30 photo used below, this reads pixel (20, 15).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Waits until the coats shown change from the given ones. */
    private void waitForNewCoats(ArrayList<Bitmap> before) {
        // Compares bitmap identity of the first coat (index 1), not pixels, so any new render
        // counts. The before list needs at least two layers, or get(1) throws.
        waitFor(() -> layers().size() > 1 && layers().get(1) != before.get(1));
    }

    @Test
    public void fromADetailItsFirstTintShowsCoatByCoatAndAnotherTintOrTimberRendersAgain() {
        openFromDetail("Exterior", "Decking", "Decking Oil");
        Visualiser visualiser = Visualiser.getInstance();
        assertEquals("NATURAL", visualiser.drawdown.tintName);
        assertEquals(AppData.IntExtType.EXTERIOR, visualiser.timber.intExt);
        ArrayList<Bitmap> natural = layers();
        // Three layers means the bare timber plus two coats, with two handles, the first labelled
        // "1".
        assertEquals(3, natural.size());
        assertEquals(2, handles().size());
        assertEquals("1", handles().get(0));
        assertNotEquals(centre(natural.get(0)), centre(natural.get(1)));
        // Each coat has to visibly change the centre pixel of the layer below it.
        assertNotEquals(centre(natural.get(1)), centre(natural.get(2)));
        // The strip of tints previews each on the timber.
        for (String tint : new String[]{"Natural", "Merbau", "Jarrah"}) {
            View button = withText(screen().getView(), tint).get(0);
            // Each tint button counts as previewed once its background has become a bitmap.
            waitFor(() -> button.getBackground() instanceof BitmapDrawable);
        }

        click("Jarrah");
        waitForNewCoats(natural);
        assertEquals("Jarrah", visualiser.drawdown.tintName);
        // The natural final coat is compared with the final coat rendered after the Jarrah tint.
        assertNotEquals(centre(natural.get(2)), centre(layers().get(2)));

        // These are the layers on the default timber with Jarrah applied; they are the baseline
        // for the timber change.
        ArrayList<Bitmap> pine = layers();
        click("Change Timber");
        if (shows("Selecting timber")) {
            click("OK");
        }
        // In the chooser opened here, Pine is listed and Oak is not.
        assertTrue(shows("Pine") && !shows("Oak"));
        click("Merbau");
        waitForNewCoats(pine);
        assertEquals("Merbau", visualiser.timber.name);
        assertTrue(shows("Merbau"));
        // The bare layer must now come from the Merbau image; pixel (1, 1) must equal this colour.
        assertEquals(Color.rgb(0x8B, 0x4A, 0x2B), layers().get(0).getPixel(1, 1));

        // A tap on the picture fills the screen with it; another brings the pickers back.
        picture().performClick();
        settle();
        assertFalse(shows("Change Timber"));
        assertFalse(activity.getSupportActionBar().isShowing());
        picture().performClick();
        settle();
        assertTrue(shows("Change Timber") && activity.getSupportActionBar().isShowing());
    }

    @Test
    public void theStateWithTheTimberChooserOpenCanBeSaved() {
        openFromDetail("Exterior", "Decking", "Decking Oil");
        click("Change Timber");
        assertTrue(shows("Merbau"));
        Bundle state = new Bundle();
        // The activity is paused and stopped before saving, which is the order the system uses.
        controller.pause().stop().saveInstanceState(state);
        // As the system does when the app goes to the background.
        Parcel parcel = Parcel.obtain();
        // This writing is the test's only assertion: it throws if the saved state holds anything
        // that cannot go into a Parcel.
        state.writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void fromTheDrawerAVisualisableProductIsPickedFirst() {
        start();
        openSection("Visualiser");
        assertTrue(shows("Choose Product"));
        // Floor Clear must be missing from the product picker.
        assertTrue(shows("Decking Oil") && shows("Interior Stain") && !shows("Floor Clear"));
        click("Interior Stain");
        // Interior Stain renders only two layers, the bare timber and one coat, whereas Decking
        // Oil renders three.
        waitFor(() -> layers().size() == 2);
        assertEquals("Oak", Visualiser.getInstance().timber.name);
        assertTrue(shows("Interior Stain") && shows("Walnut") && shows("Golden Oak") && shows("Oak"));
    }

    @Test
    public void aPhotoFromTheCameraIsRenderedWithTheCoats() throws Exception {
        openFromDetail("Exterior", "Decking", "Decking Oil");
        ArrayList<Bitmap> pine = layers();
        click("Use your own timber");
        click("OK");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write into a content URI under the app's file provider authority.
        assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://au.com.fenratro.fileprovider/"));

        // This takes the first file in the pictures folder to be the one the screen made for the
        // photo.
        File photo = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        Bitmap blue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result reaches the screen as though the camera app had saved the blue photo.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitForNewCoats(pine);
        assertEquals(Color.BLUE, centre(layers().get(0)));
        assertEquals(3, layers().size());
        // There are still two coats; they are drawn over the photo and tint it away from pure
        // blue.
        assertNotEquals(Color.BLUE, centre(layers().get(1)));
    }

    @Test
    public void theTintStepPreviewsTheCoatsOfThePreloadedTimber() {
        start();
        click("Exterior");
        click("Decking");
        click("Enhance your natural timber");
        click("Decking Oil");
        if (shows("See the effect!")) {
            click("OK");
        }
        // Once the start's preload has cached the timber, it is served at once.
        Bitmap[] timber = new Bitmap[1];
        // now[0] is read right after timberImage returns, so the wait ends only when the callback
        // runs synchronously, that is, when the image is already cached. A later callback writes
        // into an array that has already been dropped.
        waitFor(() -> {
            Bitmap[] now = new Bitmap[1];
            Visualiser.getInstance().timber();
            Visualiser.getInstance().timberImage(image -> now[0] = image.image);
            timber[0] = now[0];
            return now[0] != null;
        });
        click("Amount Needed");
        // The tint grid is looked up in the first of the open windows.
        GridView tints = (GridView) list(windows().get(0));
        // Jarrah, the fourth cell, has a brightness correction of 12.5%.
        ImageView preview = (ImageView) ((ViewGroup) ((ViewGroup) tints.getChildAt(3)).getChildAt(0)).getChildAt(0);
        Size size = VisualiserFragment.visualiserImageSize();
        assertEquals(size.width, timber[0].getWidth());

        Drawdown jarrah = AppData.getInstance().productWithId(101).drawdowns.get(2);
        VisualiserTimber pine = Visualiser.getInstance().timber;
        Bitmap tint = layer(timber[0], Color.rgb(jarrah.sRGB().r, jarrah.sRGB().g, jarrah.sRGB().b));
        Bitmap wood = layer(timber[0], Color.rgb(pine.sRGB().r, pine.sRGB().g, pine.sRGB().b));
        // Three flat layers the size of the timber image: the tint's sRGB colour, the timber's
        // sRGB colour and white. They are the inputs to process.
        Bitmap white = layer(timber[0], Color.WHITE);
        Bitmap coated = timber[0].copy(Bitmap.Config.ARGB_8888, true);
        for (int coat = 0; coat < 2; coat++) {
            // Coat n of the tint is paired with coat n of the timber, and each pass takes the
            // previous pass's output.
            coated = VisualiserProcessor.process(jarrah.coats.get(coat), pine.coats.get(coat), coated, tint, wood, white);
        }
        // The correction is applied to a mutable copy, so coated stays uncorrected for the check
        // below.
        Bitmap expected = VisualiserProcessor.imageByAdjustingBrightness(jarrah.brightnessCorrection, coated.copy(Bitmap.Config.ARGB_8888, true));
        // The preview is the last coat made lighter, at the preloaded image's size.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable && centre(((BitmapDrawable) preview.getDrawable()).getBitmap()) == centre(expected));
        assertEquals(size.width, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        // This makes sure the correction changes the centre pixel, so the wait above could not
        // have matched the uncorrected coat.
        assertNotEquals(centre(coated), centre(expected));
    }

    private static Bitmap layer(Bitmap like, int color) {
        // ARGB_8888 matches the format of the timber copy that process receives.
        Bitmap layer = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
        layer.eraseColor(color);
        return layer;
    }
}
