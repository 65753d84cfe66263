/*
 * Static helpers that each build an AlertDialog on the given context with an icon from app
 * resources, a fixed title, an optional message and buttons, then show it at once. They share no
 * state, and every call creates a fresh builder. Callers react to choices only through the
 * listeners they pass. A null listener leaves the button to just close the dialog. The context
 * must be able to host a dialog window, which in practice means an Activity.
 */
package au.com.fenratro.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.fenratro.R;
import au.com.fenratro.library.models.Product;

public class DialogUtils {

    /**
     * Always offers "OK", which calls keepShoppingListener. The "Show List" button is added only
     * when withShowListOption is true; otherwise showListClickListener is never attached. For
     * example, productName "Oak" gives the message "Added 'Oak' to My List".
     */
    public static void showProductAddedDialog(Context context, String productName, boolean withShowListOption, DialogInterface.OnClickListener keepShoppingListener, DialogInterface.OnClickListener showListClickListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_success));
        alert.setTitle("Product Added");
        alert.setMessage(String.format("Added '%s' to My List", productName));
        alert.setPositiveButton("OK", keepShoppingListener);
        if (withShowListOption) {
            alert.setNegativeButton("Show List", showListClickListener);
        }
        alert.show();
    }

    /**
     * Asks whether to add more of a product that is already listed. "Yes" and "No" pass the user's
     * choice to the two listeners; the dialog itself changes nothing.
     */
    public static void showProductAlreadyOnListDialog(Context context, Product product, int currentAmount, int willAddAmount, final DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_info));
        alert.setTitle("Product already on list");

        // Calculable products report an amount in litres and pluralise it. currentAmount 1 and
        // willAddAmount 4 give "You already have 1 litre ... add 4 more?", while 0 or 2 gives
        // "litres". For other products the amounts are ignored and only product.name is shown.
        if (product.isCalculable) {
            alert.setMessage(String.format("You already have %d litre%s of this product on My List. Do you want to add %d more?", currentAmount, (currentAmount != 1 ? "s" : ""), willAddAmount));
        } else {
            alert.setMessage(String.format("You already have %s on My List. Do you want to add another?", product.name));
        }

        alert.setPositiveButton("Yes", yesClickListener);
        alert.setNegativeButton("No", noClickListener);
        alert.show();
    }

    /**
     * Title-only confirmation with no message; the single OK button runs listener.
     */
    public static void showQuantityUpdatedDialog(Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_success));
        alert.setTitle("Quantity updated");
        alert.setPositiveButton("OK", listener);
        alert.show();
    }

    public static void showNoProductSelectedDialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_info));
        alert.setTitle("You must select a product first");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * "Try Again" is the only button, so listener is the only way to retry from here. The builder
     * stays cancelable by default, and dismissing the dialog with back skips the listener.
     */
    public static void showAppDataUnavailablDialog(Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_failure));
        alert.setTitle("Data Unavailable");
        alert.setMessage("Sorry, we couldn't download the content for the app.\n\nMake sure you're connected to the internet and try again");
        alert.setPositiveButton("Try Again", listener);
        alert.show();
    }

    public static void showVisualiserIntoDialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_info));
        alert.setTitle("Product Visualiser");
        alert.setMessage("Choose a tint (above) and timber (below) to see the effects of multiple coats in real time!\nTap once to fill the screen.");
        // With a null listener, OK only closes the dialog.
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    public static void showVisualiserCameraDialog(Context context, DialogInterface.OnClickListener okButtonListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_info));
        alert.setTitle("Use your own timber");
        alert.setMessage("Fill the entire camera view with timber lit by daylight for best results.");
        alert.setPositiveButton("OK", okButtonListener);
        alert.show();
    }

    public static void showVisualiserTimberSelectDialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_info));
        alert.setTitle("Selecting timber");
        alert.setMessage("Choose the timber that best matches your project or use your camera to see the effect on your own timber.");
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    /**
     * Inserts product.name into the message, so product must not be null.
     */
    public static void showVisualiserProductSelectDialog(Context context, Product product) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(context.getResources().getDrawable(R.drawable.alert_info));
        alert.setTitle("See the effect!");
        alert.setMessage(String.format("Click the colour visualiser button to see the effect %s will have on your timber.", product.name));
        alert.setPositiveButton("OK", null);
        alert.show();
    }

}
