/*
 * Builds a navigation drawer whose rows come from parallel title, icon and background lists, each
 * trimmed by Config flags, and reports the chosen row to the host activity. onAttach requires the
 * activity to implement NavigationDrawerCallbacks, onCreate assembles the Menu list and restores
 * the selected index, and onCreateView turns each Menu into a tagged clickable row plus optional
 * footer link buttons. The activity must call setUp with its DrawerLayout before the drawer can
 * open, close or sync its toggle. selectItem is the single selection path: it marks the row,
 * closes the drawer and calls back after a short delay. A default shared preference records
 * whether the drawer has ever been opened.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.http.HTTPClient;
import au.com.fenratro.library.models.Menu;
import au.com.fenratro.library.utils.TypefaceCache;
import au.com.fenratro.library.views.CustomImageButton;

import java.util.ArrayList;

import net.velbeza.android.utilities.Device;

import utils.Config;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key for mCurrentSelectedPosition, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default-preference key, set to true the first time onDrawerOpened runs, so the drawer stops
     * opening by itself in setUp.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    TypefaceCache _typeFaceCache;
    /**
     * Filled once in onCreate; a Menu's index here is the row's view tag and the position passed
     * to the callback.
     */
    private ArrayList<Menu> _menus = new ArrayList<Menu>();

    /**
     * Set from the host in onAttach and cleared in onDetach, so selectItem and its delayed
     * runnable check it for null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Created in setUp; null until then.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Supplied by setUp; while null, isDrawerOpen returns false and openDrawer and selectItem skip
     * the drawer.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The fragment's container in the activity, found by id in setUp; used as the drawer view and
     * to find the header for cutout styling.
     */
    private View mFragmentContainerView;
    /**
     * Index into _menus; the row with this index is selected again whenever the view is rebuilt.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True when restored from a Bundle, which stops setUp from opening the drawer by itself.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    public NavigationDrawerFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // titles, icons and backgrounds are paired by index, so each Config flag must add to all
        // three lists at the same place. With HAS_VISUALISER true and IS_STORE_APP false there are
        // six rows (Projects, Visualiser, Problem Solver, Store Locator, Calculator, My List);
        // with the opposite flags there are four.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("Projects");
        if (Config.HAS_VISUALISER) titles.add("Visualiser");
        titles.add("Problem Solver");

        if (!Config.IS_STORE_APP) {
            titles.add("Store Locator");
        }

        titles.add("Calculator");
        titles.add("My List");

        ArrayList<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.menu_products);
        if (Config.HAS_VISUALISER) icons.add(R.drawable.menu_visualiser);
        icons.add(R.drawable.menu_solutions);

        if (!Config.IS_STORE_APP) {
            icons.add(R.drawable.menu_stores);
        }

        icons.add(R.drawable.menu_calculator);
        icons.add(R.drawable.menu_mylist);

        ArrayList<Integer> backgrounds = new ArrayList<Integer>();
        backgrounds.add(R.drawable.menu_buttonbg1);
        if (Config.HAS_VISUALISER) backgrounds.add(R.drawable.menu_buttonbg3);
        backgrounds.add(R.drawable.menu_buttonbg2);

        if (!Config.IS_STORE_APP) {
            backgrounds.add(R.drawable.menu_buttonbg3);
        }

        backgrounds.add(R.drawable.menu_buttonbg4);
        backgrounds.add(R.drawable.menu_buttonbg5);

        // Reads icons and backgrounds at the title's index, so a title added without a matching
        // icon and background throws IndexOutOfBoundsException here.
        for (int i = 0; i < titles.size(); ++i)
        {
            _menus.add(new Menu(titles.get(i), icons.get(i), backgrounds.get(i)));
        }
        _typeFaceCache = TypefaceCache.getInstance();

        // Read from the preference written at the first opening, so the introductory opening in
        // setUp happens until the user has opened the drawer once.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Restores the index so onCreateView selects the same row, and marks the restore so setUp
        // does not reopen the drawer.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        l.setClickable(true);

        if (Config.MENU_HAS_BG_IMAGE) {
            l.setBackgroundResource(R.drawable.menu_bg);
        }

        final ImageView headerViewLogo = (ImageView) l.findViewById(R.id.headerViewLogo);
        FrameLayout.LayoutParams headerViewLogoLayoutParams = (FrameLayout.LayoutParams) headerViewLogo.getLayoutParams();
        // Adds the configured offset to the margin already set in the layout, then reassigns the
        // params so the change takes effect.
        headerViewLogoLayoutParams.topMargin += Config.MENU_HEADER_LOGO_MARGIN_ADJUSTMENT;
        headerViewLogo.setLayoutParams(headerViewLogoLayoutParams);

        final LinearLayout linearLayout = (LinearLayout) l.findViewById(R.id.linearLayout);

        int size = _menus.size();
        // One row per Menu. Every row after the first gets a spacer MENU_BUTTON_SPACING dp high in
        // front of it, so n rows get n-1 spacers.
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpView.height = Device.toPixels(Config.MENU_BUTTON_SPACING);

            if (i > 0 && i < size) {

                View spacerView = new View(getContext());
                spacerView.setLayoutParams(lpView);

                linearLayout.addView(spacerView);
            }

            Menu menu = _menus.get(i);

            LinearLayout ll = new LinearLayout(getContext());

            ll.setBackgroundDrawable(this.getResources().getDrawable(menu.backgroundResId));

            ll.setOrientation(LinearLayout.HORIZONTAL);
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(this.getResources().getDrawable(menu.iconResId));

            TextView tv = new TextView(getContext());
            tv.setText(menu.title);
            // Titles are 36sp in the store app and 24sp otherwise.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.IS_STORE_APP ? 36 : 24);
            tv.setTypeface(_typeFaceCache.getTypeface("FranklinGothic-Book.ttf"));
            tv.setTextColor(Config.MENU_TEXT_COLOR);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(0, 0, 0, 0);
            // Insets the icon 16dp from the row's start edge; the text below gets 8dp on every
            // side.
            lp.setMargins(Device.toPixels(16), 0, 0, 0);

            int margins = Device.toPixels(8);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(margins, margins, margins, margins);
            llp.gravity = Gravity.CENTER_VERTICAL;

            ll.addView(iv, lp);
            ll.addView(tv, llp);

            // Weight 1 on every row lets the rows share any spare space in the container equally.
            LinearLayout.LayoutParams lpHorizontal = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            lpHorizontal.gravity = Gravity.CENTER;

            ll.setLayoutParams(lpHorizontal);

            linearLayout.addView(ll);

            // The index is stored as the tag so the click listener can recover the position
            // without keeping its own copy.
            ll.setTag(i);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(v, (Integer) v.getTag());
                }
            });

            // Reselects the saved row while the view is being built. If setUp has not run yet
            // there is no drawer to close, but mCallbacks is already set in onAttach, so the host
            // still receives the callback for this row after the delay.
            if (i == mCurrentSelectedPosition) {
                selectItem(ll, i);
            }
        }

        // The footer background image stays in the layout but is hidden unless
        // MENU_HAS_FOOTER_BG_IMAGE is set.
        ImageView footerImage = (ImageView) l.findViewById(R.id.footerImageView);
        if (!Config.MENU_HAS_FOOTER_BG_IMAGE) {
            footerImage.setVisibility(View.GONE);
        }

        LinearLayout footerView = (LinearLayout) l.findViewById(R.id.footerView);

        // Each enabled flag appends one button, in the order Facebook, YouTube, About, Contact,
        // Twitter, Instagram, Subscribe. All of them share this one 8dp-margin params object.
        // Every button logs an EXTERNAL_LINK event and then opens its Config URL with ACTION_VIEW.
        if (Config.MENU_SHOW_FOOTER_BUTTONS) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Device.toPixels(8), Device.toPixels(8), Device.toPixels(8), Device.toPixels(8));

            if (Config.MENU_SHOW_FACEBOOK_BUTTON) {
                CustomImageButton imageButton = new CustomImageButton(getActivity());
                imageButton.imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_facebook));
                imageButton.setLayoutParams(layoutParams);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics event is sent before startActivity, so it is recorded even
                        // if no app can handle the link.
                        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.EXTERNAL_LINK, "Facebook", null);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Config.BRAND_FACEBOOK_URL));
                        startActivity(intent);
                    }
                });
                footerView.addView(imageButton);
            }

            if (Config.MENU_SHOW_YOUTUBE_BUTTON) {
                CustomImageButton imageButton = new CustomImageButton(getActivity());
                imageButton.imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_youtube));
                imageButton.setLayoutParams(layoutParams);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.EXTERNAL_LINK, "YouTube", null);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Config.BRAND_YOUTUBE_URL));
                        startActivity(intent);
                    }
                });
                footerView.addView(imageButton);
            }

            if (Config.MENU_SHOW_ABOUT_BUTTON) {
                CustomImageButton imageButton = new CustomImageButton(getActivity());
                imageButton.imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_about));
                imageButton.setLayoutParams(layoutParams);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.EXTERNAL_LINK, "About", null);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Picks the NZ About page only when HTTPClient reports the country code
                        // "NZ"; any other code gets the default page.
                        if(HTTPClient.getInstance().countryCode().equals("NZ")) {
                            intent.setData(Uri.parse(Config.BRAND_ABOUT_URL_NZ));
                        }else {
                            intent.setData(Uri.parse(Config.BRAND_ABOUT_URL));
                        }

                        startActivity(intent);
                    }
                });
                footerView.addView(imageButton);
            }

            if (Config.MENU_SHOW_CONTACT_BUTTON) {
                CustomImageButton imageButton = new CustomImageButton(getActivity());
                imageButton.imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_contact));
                imageButton.setLayoutParams(layoutParams);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.EXTERNAL_LINK, "Contact", null);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Config.BRAND_CONTACT_URL));
                        startActivity(intent);
                    }
                });
                footerView.addView(imageButton);
            }

            if (Config.MENU_SHOW_TWITTER_BUTTON) {
                CustomImageButton imageButton = new CustomImageButton(getActivity());
                imageButton.imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_twitter));
                imageButton.setLayoutParams(layoutParams);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.EXTERNAL_LINK, "Twitter", null);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Config.BRAND_TWITTER_URL));
                        startActivity(intent);
                    }
                });
                footerView.addView(imageButton);
            }

            if (Config.MENU_SHOW_INSTAGRAM_BUTTON) {
                CustomImageButton imageButton = new CustomImageButton(getActivity());
                imageButton.imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_instagram));
                imageButton.setLayoutParams(layoutParams);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.EXTERNAL_LINK, "Instagram", null);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Config.BRAND_INSTAGRAM_URL));
                        startActivity(intent);
                    }
                });
                footerView.addView(imageButton);
            }

            if (Config.MENU_SHOW_SUBSCRIBE_BUTTON) {
                CustomImageButton imageButton = new CustomImageButton(getActivity());
                imageButton.imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_subscribe));
                imageButton.setLayoutParams(layoutParams);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.EXTERNAL_LINK, "Subscribe", null);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(Config.BRAND_SUBSCRIBE_URL));
                        startActivity(intent);
                    }
                });
                footerView.addView(imageButton);
            }
        }

        // Added after the footer buttons, so the logo is the last child of footerView and sits at
        // its bottom-right.
        if (Config.MENU_SHOW_BOTTOM_LOGO) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.setMargins(Device.toPixels(16),0,0,Device.toPixels(8));
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.menu_bottomlogo));
            footerView.addView(imageView);
        }

        // Window insets are only available once the view is attached, so the cutout check waits
        // for attachment. The header is looked up through mFragmentContainerView, which relies on
        // setUp having run before then.
        l.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The LOLLIPOP check only gates the call; displayHasCutout itself returns true
                // only on API 28 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        displayHasCutout(v)) {
                    FrameLayout headerView = (FrameLayout) mFragmentContainerView
                            .findViewById(R.id.headerView);

                    headerView.setBackgroundResource(R.drawable.menu_headerbg_notch);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        return l;
    }

    /**
     * On API 28 and above this checks the root insets for a display cutout. Below 28 it always
     * reports false.
     */
    private boolean displayHasCutout(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null when the view is not attached, and in that case this
            // reports no cutout.
            return view.getRootWindowInsets() != null && view.getRootWindowInsets().getDisplayCutout() != null;
        }

        return false;
    }

    /**
     * Returns true if the drawer is currently open.
     */
    public boolean isDrawerOpen() {
        // Reports false before setUp has supplied a DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Shows the drawer toggle when true, the Up arrow when false.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (mDrawerToggle != null)
            mDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    public void openDrawer() {
        if(mDrawerLayout != null)
            mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * Must be called by the host after the fragment is attached, passing the id of the fragment's
     * container and the activity's DrawerLayout. The host must be an AppCompatActivity with a
     * support action bar, otherwise getActionBar fails. It also sets up the action bar toggle,
     * opens the drawer on a first run, and registers the toggle for drawer events.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = this.getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // set up the drawer's icon behaviours
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle provides the hamburger icon, and toggling the drawer
        mDrawerToggle = new ActionBarDrawerToggle(
                this.getActivity(),
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is removed, when getActivity would
                // be null, so the menu refresh is skipped then.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first open writes the preference. apply() writes it asynchronously, and
                // the field already holds true for this session.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Opens the drawer by itself only for a user who has never opened it, and not after a
            // restore.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as the listener is what makes the onDrawerOpened and
        // onDrawerClosed overrides above run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Stores the position, which is saved in onSaveInstanceState, activates the view alone and
     * closes the drawer. The callback follows after 350 ms, or 0 ms in the store app, so the close
     * has already begun.
     */
    private void selectItem(View view, int position) {
        mCurrentSelectedPosition = position;

        // Captured as final because the delayed runnable below reads it after this method has
        // returned.
        final Menu selectedMenu = _menus.get(position);

        // The earlier selected button, a sibling of this one, is deactivated.
        for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
            ((ViewGroup) view.getParent()).getChildAt(i).setActivated(false);
        }
        // Only this row stays activated, after all its siblings, spacers included, have been
        // cleared.
        view.setActivated(true);

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        if (mCallbacks != null) {
            // new Handler() binds to the calling thread's looper, here the UI thread. The callback
            // waits 350 ms, or 0 ms in the store app, after the close has started.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // mCallbacks is checked again because onDetach may have cleared it during the
                    // delay.
                    if (mCallbacks != null && selectedMenu != null && selectedMenu.title != null) {
                        mCallbacks.onNavigationDrawerItemSelected(position, selectedMenu.title);
                    }
                }
            }, Config.IS_STORE_APP ? 0 : 350);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Rethrows a failed cast with a clearer message, so a host that does not implement the
            // interface fails at attach time.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the index that onCreate reads back to reselect the same row.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the toggle icon in step after rotation and other configuration changes.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; any other item goes
        // to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        // Throws ClassCastException if the host is not an AppCompatActivity, and returns null if
        // it has no support action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * position depends on which Config flags added rows, so the same screen can have different
     * positions in different builds; title stays the same for a given screen.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, String title);
    }
}
