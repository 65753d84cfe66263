/*
 * Holds a drawer entry's title, icon resource id and background resource id, all set by the
 * constructor.
 */
package au.com.fenratro.library.models;

/**
 * One entry of the navigation drawer.
 */
public class Menu {
    public String title;
    public int iconResId;
    public int backgroundResId;

    public Menu(String title, int iconResId, int backgroundResId) {
        this.title = title;
        this.iconResId = iconResId;
        this.backgroundResId = backgroundResId;
    }
}
