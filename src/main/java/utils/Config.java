/*
 * Holds the constants that switch layout features, size fonts and corners, choose drawer buttons,
 * give those buttons their brand links and colour the screens. The boolean, int and String fields
 * are static final compile-time constants, so Java copies their values into each class that reads
 * them, and changing one needs those classes rebuilt. The three Drawable fields are not final and
 * are built when the class first loads, which calls DrawableUtils.
 */
package utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import au.com.fenratro.library.utils.DrawableUtils;

/**
 * The settings of this flavour ("fenratro"): its layout choices, colours and brand links.
 */
public class Config {
    public static final boolean IS_STORE_APP = false;
    public static final boolean HAS_VISUALISER = true;

    // Layout
    public static final boolean INT_EXT_HORIZONTAL = false;
    public static final boolean SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG = false;
    public static final boolean SOLUTIONS_HEADER_DRAWABLE_HAS_FIXED_HEIGHT = true;
    public static final boolean PRODUCT_DETAIL_HAS_HEADER_BG = true;
    public static final boolean PRODUCT_DETAIL_HAS_FOOTER_BG = true;
    public static final boolean PRODUCTS_PROJECT_TYPE_HEADING_TEXT_HAS_SHADOW = true;
    public static final int PRODUCTS_PROJECT_TYPE_HEADING_FONT_SIZE = 22;
    public static final int BUTTON_CORNER_RADIUS = 6;

    // Navigation drawer
    public static final boolean MENU_HAS_BG_IMAGE = true;
    public static final boolean MENU_HAS_FOOTER_BG_IMAGE = false;
    public static final boolean MENU_SHOW_BOTTOM_LOGO = false;
    public static final boolean MENU_SHOW_FOOTER_BUTTONS = true;
    /**
     * Each MENU_SHOW_*_BUTTON flag from Facebook to subscribe has a BRAND_*_URL of the same name
     * below, and the about link also has an NZ variant.
     */
    public static final boolean MENU_SHOW_FACEBOOK_BUTTON = true;
    public static final boolean MENU_SHOW_YOUTUBE_BUTTON = true;
    public static final boolean MENU_SHOW_ABOUT_BUTTON = true;
    public static final boolean MENU_SHOW_CONTACT_BUTTON = true;
    public static final boolean MENU_SHOW_TWITTER_BUTTON = true;
    public static final boolean MENU_SHOW_INSTAGRAM_BUTTON = true;
    public static final boolean MENU_SHOW_SUBSCRIBE_BUTTON = true;
    public static final int MENU_BUTTON_SPACING = 1;
    public static final int MENU_HEADER_LOGO_MARGIN_ADJUSTMENT = 0;

    // Brand links of the drawer's footer buttons
    public static final String BRAND_FACEBOOK_URL = "https://www.facebook.com/fenratro";
    public static final String BRAND_YOUTUBE_URL = "https://www.youtube.com/fenratro";
    public static final String BRAND_TWITTER_URL = "https://twitter.com/fenratro";
    public static final String BRAND_INSTAGRAM_URL = "https://www.instagram.com/fenratro";
    public static final String BRAND_ABOUT_URL = "https://www.fenratro.example/about";
    public static final String BRAND_ABOUT_URL_NZ = "https://www.fenratro.example/nz/about";
    public static final String BRAND_CONTACT_URL = "https://www.fenratro.example/contact";
    public static final String BRAND_SUBSCRIBE_URL = "https://www.fenratro.example/subscribe";

    // Colours
    public static final int ACTION_BAR_BG_COLOR = 0xFF3E2723;
    public static final int ACTION_BAR_TINT_COLOR = 0xFFFFFFFF;
    public static final int WINDOW_BG_COLOR = 0xFFF5F5F5;
    /**
     * ProductAttributeView draws both its label and its value in this colour.
     */
    public static final int BRAND_TEXT_COLOR = 0xFF333333;
    public static final int POPUP_TITLE_COLOR = 0xFFFFFFFF;
    public static final int MENU_TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Colours are ARGB ints whose top byte is alpha: 0xFF is opaque, and 0xCC here gives the RGB
     * of ACTION_BAR_BG_COLOR at 80% opacity (204 of 255).
     */
    public static final int INT_EXT_BG_COLOR = 0xCC3E2723;
    public static final int PRODUCTS_PROJECT_TYPE_BUTTON_TEXT_COLOR = 0xFFFFFFFF;
    public static final int PRODUCTS_PROJECT_TYPE_HEADING_TEXT_COLOR = 0xFFFFFFFF;
    public static final int FIELD_BG_COLOR = 0xFFFFFFFF;
    public static final int FIELD_TEXT_COLOR = 0xFF333333;
    public static final int FIELD_PRESSED_BG_COLOR = 0xFFBCAAA4;
    public static final int FIELD_PRESSED_TEXT_COLOR = 0xFF000000;
    /**
     * MyListButton pairs this with ACTION_BAR_BG_COLOR in its background selector.
     */
    public static final int FIELD_SELECTED_BG_COLOR = 0xFF00897B;
    public static final int FIELD_SELECTED_TEXT_COLOR = 0xFFFFFFFF;
    public static final int CALCULATOR_LABEL_TEXT_COLOR = 0xFF333333;
    public static final int CALCULATOR_RESULTS_TEXT_COLOR = 0xFF5D4037;
    public static final int SOLUTIONS_FILTER_LABEL_COLOR = 0xFFFFFFFF;
    public static final int STORES_SEARCH_BG_COLOR = 0xFF5D4037;
    public static final int STORES_SEARCH_LABEL_COLOR = 0xFFFFFFFF;
    /**
     * An alpha of 0xF2 is 242 of 255, so this white is about 95% opaque.
     */
    public static final int STORES_DETAIL_BG_COLOR = 0xF2FFFFFF;
    public static final int VISUALISER_HANDLE_NUMBER_TEXT_COLOR = 0xFFFFFFFF;
    public static final int VISUALISER_HANDLE_TITLE_TEXT_COLOR = 0xFFFFFFFF;

    // Backgrounds behind the product filter's buttons and the problem solver's spinners
    public static Drawable PRODUCT_FILTER_HAS_BRAND_FILTER_BG_IMAGE = DrawableUtils.getGradientDrawable(0xFF5D4037, 0xFF3E2723);
    /**
     * Built from the same two colours as the brand-filter background, the second being
     * ACTION_BAR_BG_COLOR; each of these Drawable fields is one static object, so every reader
     * gets the same instance.
     */
    public static Drawable PRODUCT_FILTER_NO_BRAND_FILTER_BG_IMAGE = DrawableUtils.getGradientDrawable(0xFF5D4037, 0xFF3E2723);
    /**
     * A plain colour drawable with the same value as FIELD_BG_COLOR.
     */
    public static Drawable SOLUTIONS_FILTER_BUTTON_BG_IMAGE = new ColorDrawable(0xFFFFFFFF);
}
