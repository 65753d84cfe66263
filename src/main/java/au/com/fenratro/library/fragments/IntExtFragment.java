/*
 * Builds a screen split into an interior panel and an exterior panel, each a clickable
 * AspectFrameLayout with a centred label, separated by a thin rule and overlaid with a footer
 * caption and an accessory image. Config flags choose side-by-side or stacked panels and
 * store-sized text and images. Tapping a panel replaces the R.id.container fragment with a
 * ProjectTypeFragment for the matching IntExtType and adds the change to the back stack. The host
 * must be MainActivity: onAttach reports the title to it and onCreateView reads its support action
 * bar height.
 */
package au.com.fenratro.library.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.utils.CompatUtils;
import au.com.fenratro.library.utils.DrawableUtils;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.AspectFrameLayout;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class IntExtFragment extends Fragment {

    /**
     * The fragment argument representing the section title for this
     * fragment.
     */
    private static final String ARG_SECTION_TITLE = "title";

    /**
     * Set in onCreate, which runs before onCreateView reads fonts from it.
     */
    private TypefaceCache _typeFaceCache;

    /**
     * Returns a new instance of this fragment for the given section
     * title.
     */
    public static IntExtFragment newInstance(String title) {
        IntExtFragment fragment = new IntExtFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public IntExtFragment() {
    }

    /**
     * The title from newInstance is passed to MainActivity.onSectionAttached with true; a host of
     * any other type fails the cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity)context).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _typeFaceCache = TypefaceCache.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout frameLayout = new FrameLayout(getActivity());

        // Read once while the view is built and captured by the layout listener below, so a later
        // change in action bar height is not picked up.
        final int actionBarHeight = ((MainActivity)getActivity()).getSupportActionBar().getHeight();

        LinearLayout linearLayout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams topBottomLayoutParams;

        // Both panels get zero size along the layout's axis and weight 1, so they split the space
        // left after the divider equally: side by side when horizontal, stacked when vertical.
        if (Config.INT_EXT_HORIZONTAL) {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            topBottomLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            topBottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }

        topBottomLayoutParams.weight = 1;

        // Interior internal / external background
        final AspectFrameLayout interiorLayout = new AspectFrameLayout(getActivity());

        interiorLayout.setForeground(DrawableUtils.getDrawableSelector(getActivity(), Color.WHITE, R.drawable.list_pressed_holo_light));
        interiorLayout.setClickable(true);

        // Store builds use the wide interior background image.
        interiorLayout.setBackgroundDrawable(getResources().getDrawable(Config.IS_STORE_APP ? R.drawable.products_interiorbgwide : R.drawable.products_interiorbg));

        // This same params object is also given to exteriorLayout, so any later edit made through
        // either panel's getLayoutParams affects both.
        interiorLayout.setLayoutParams(topBottomLayoutParams);

        // Allows the aspect-corrected interior image to slide under the action bar
        if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
            interiorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    // Removed on its first call so the adjustment runs once; requestLayout
                    // triggers another layout pass, and a listener left in place would add the
                    // action bar height again each time. Example: a 500 pixel panel with a 56
                    // pixel bar becomes 556 once. Because the params object is shared, the new
                    // height also applies to exteriorLayout.
                    CompatUtils.removeOnGlobalLayoutListenerCompat(interiorLayout.getViewTreeObserver(), this);
                    interiorLayout.getLayoutParams().height = interiorLayout.getHeight() + actionBarHeight;
                    interiorLayout.requestLayout();
                }
            });
        }

        // Interior internal / external text
        TextView interiorTextView = new TextView(getActivity());
        interiorTextView.setText(R.string.int_ext_type_interior);
        interiorTextView.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
        interiorTextView.setTextColor(Color.WHITE);
        // Label text is 44sp in store builds and 28sp otherwise; the exterior label below uses the
        // same sizes.
        interiorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 44 : 28);
        DrawableUtils.setShadowLayerSafely(interiorTextView, Device.toPixels(8), 0, 0, Color.BLACK);
        interiorTextView.setPadding(0, Device.toPixels(20), 0, Device.toPixels(20));
        interiorTextView.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams interiorLayoutParams;

        // Side-by-side panels get a full-width label of content height, stacked panels a
        // full-height label of content width, centred either way; the exterior label reuses this
        // object.
        if (Config.INT_EXT_HORIZONTAL) {
            interiorLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            interiorLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        interiorLayoutParams.gravity = Gravity.CENTER;
        interiorTextView.setLayoutParams(interiorLayoutParams);
        interiorLayout.addView(interiorTextView);

        // Internal / external dividing rule
        View dividingView = new View(getActivity());
        // The rule spans the cross axis: a vertical bar between side-by-side panels or a
        // horizontal line between stacked ones, Device.toPixels(1) thick.
        dividingView.setLayoutParams(Config.INT_EXT_HORIZONTAL ? new LinearLayout.LayoutParams(Device.toPixels(1),
                LinearLayout.LayoutParams.MATCH_PARENT) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Device.toPixels(1)));
        dividingView.setBackgroundColor(Color.parseColor("#4c4c4c"));

        // Exterior internal / external background
        final AspectFrameLayout exteriorLayout = new AspectFrameLayout(getActivity());

        exteriorLayout.setForeground(DrawableUtils.getDrawableSelector(getActivity(), Color.WHITE, R.drawable.list_pressed_holo_light));
        exteriorLayout.setClickable(true);

        exteriorLayout.setBackgroundDrawable(getResources().getDrawable(Config.IS_STORE_APP ? R.drawable.products_exteriorbgwide : R.drawable.products_exteriorbg));
        exteriorLayout.setLayoutParams(topBottomLayoutParams);

        // Exterior internal/external text
        TextView exteriorTextView = new TextView(getActivity());
        exteriorTextView.setText(R.string.int_ext_type_exterior);
        exteriorTextView.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
        exteriorTextView.setTextColor(Color.WHITE);
        exteriorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 44 : 28);
        DrawableUtils.setShadowLayerSafely(exteriorTextView, Device.toPixels(8), 0, 0, Color.BLACK);
        exteriorTextView.setPadding(0, Device.toPixels(20), 0, Device.toPixels(20));
        exteriorTextView.setGravity(Gravity.CENTER);
        exteriorTextView.setLayoutParams(interiorLayoutParams);
        exteriorLayout.addView(exteriorTextView);

        // Add nested views
        linearLayout.addView(interiorLayout);
        linearLayout.addView(dividingView);
        linearLayout.addView(exteriorLayout);

        // The FrameLayout draws later children on top, so the footer and accessory image added
        // next overlay the panels.
        frameLayout.addView(linearLayout);

        // Footer text
        TextView footerTextView = new TextView(getActivity());
        footerTextView.setText(R.string.project_select_footer);
        footerTextView.setTypeface(_typeFaceCache.getTypeface("VenusSBOP-BoldExtended.otf"));
        footerTextView.setTextColor(getResources().getColor(android.R.color.white));
        footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 36 : 20);
        footerTextView.setGravity(Gravity.CENTER);
        DrawableUtils.setShadowLayerSafely(footerTextView, Device.toPixels(8), 0, 0, Color.BLACK);

        FrameLayout.LayoutParams footerTextViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Side-by-side panels put the footer at the top centre with margins; stacked panels centre
        // it in the frame on the INT_EXT_BG_COLOR background.
        if (Config.INT_EXT_HORIZONTAL) {
            footerTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            footerTextViewParams.setMargins(Device.toPixels(16), Device.toPixels(48), Device.toPixels(16), 0);
        } else {
            footerTextViewParams.gravity = Gravity.CENTER;
            footerTextView.setBackgroundColor(Config.INT_EXT_BG_COLOR);
        }

        footerTextView.setLayoutParams(footerTextViewParams);

        // Store builds replace those params with a content-sized, top-centred footer with margins,
        // overriding either branch above; a background colour set in the stacked branch stays.
        if (Config.IS_STORE_APP) {
            final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams2.setMargins(Device.toPixels(16), Device.toPixels(48), Device.toPixels(16), 0);
            footerTextView.setLayoutParams(layoutParams2);
        }

        frameLayout.addView(footerTextView);

        ImageView accessoryImage = new ImageView(getActivity());
        accessoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.int_ext_accessory));

        FrameLayout.LayoutParams accessoryImageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // For side-by-side panels the accessory image takes the same top-centred placement as the
        // footer; for stacked panels it is centred with a larger left margin than right.
        if (Config.INT_EXT_HORIZONTAL) {
            accessoryImageParams.gravity = Gravity.CENTER_HORIZONTAL;
            accessoryImageParams.setMargins(Device.toPixels(16), Device.toPixels(48), Device.toPixels(16), 0);
        } else {
            accessoryImageParams.gravity = Gravity.CENTER;
            accessoryImageParams.setMargins(Device.toPixels(52), Device.toPixels(0), Device.toPixels(16), Device.toPixels(20));
        }

        frameLayout.addView(accessoryImage, accessoryImageParams);

        // One listener serves both panels and picks the project type by comparing the clicked
        // view's identity; it is registered only on these two panels, so one branch always runs.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click makes its own transaction, as a committed one can't be used again.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Example: tapping the exterior panel shows a ProjectTypeFragment for EXTERIOR
                // titled Project Type, and Back returns to this screen.
                if (v == exteriorLayout) {
                    fragmentTransaction.replace(R.id.container, ProjectTypeFragment.newInstance("Project Type", AppData.IntExtType.EXTERIOR));
                } else if (v == interiorLayout) {
                    fragmentTransaction.replace(R.id.container, ProjectTypeFragment.newInstance("Project Type", AppData.IntExtType.INTERIOR));
                }

                // Allows the user to go back
                fragmentTransaction.addToBackStack(null).commit();
            }
        };

        interiorLayout.setOnClickListener(onClickListener);
        exteriorLayout.setOnClickListener(onClickListener);

        // Recorded each time onCreateView runs.
        AnalyticsManager.getInstance().trackScreen("Projects - select interior or exterior");

        return frameLayout;

    }

}
