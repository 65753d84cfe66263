/*
 * Single shared client for the app's API. On construction it builds two OperationManager
 * subclasses: one aimed at the API base with a JSON serializer and an X-COUNTRY header, and one
 * with an empty base for absolute URLs. App data is fetched through the first. Images go through
 * the second after a lookup in ImageCache keyed by id, content mode and size, and successful
 * downloads are stored there when asked. The instance is created when the class initialises, so
 * App.CONTEXT must already be set before HTTPClient is first touched.
 */
package au.com.fenratro.library.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import au.com.fenratro.library.App;
import au.com.fenratro.library.cache.ImageCache;
import au.com.fenratro.library.models.DownloadedImage;

import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.http.BitmapResultHandler;
import net.velbeza.android.utilities.http.Error;
import net.velbeza.android.utilities.http.JsonObjectResultHandler;
import net.velbeza.android.utilities.http.JsonRequestSerializer;
import net.velbeza.android.utilities.http.OperationManager;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;

public class HTTPClient {
    // The system property "fenratro.api.url" points the app at another server, e.g. a local stub.
    public final static String FENRATRO_BASE_URL = System.getProperty("fenratro.api.url", "https://api.paint-app.example");
    public final static String FENRATRO_BASE_PATH = "/v1/";
    private final static HTTPClient INSTANCE = new HTTPClient();
    private final APIClient _fenratroAPIClient;
    private final APIClient _genericAPIClient;

    private HTTPClient() {
        _fenratroAPIClient = new APIClient(Uri.parse(FENRATRO_BASE_URL + FENRATRO_BASE_PATH));
        _fenratroAPIClient.setRequestSerializer(new JsonRequestSerializer());
        // The header value is computed once here, so a later change of network or locale country
        // does not reach requests.
        _fenratroAPIClient.getRequestSerializer().setHeader("X-COUNTRY", countryCode());
        // Empty base, because image requests pass a full URL built from the base constants.
        _genericAPIClient = new APIClient(Uri.parse(""));
    }

    public static HTTPClient getInstance() {
        return INSTANCE;
    }

    public boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager)App.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // When there is no active network the method returns false rather than failing.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Prefers the network country ISO code and falls back to the locale's country when that is
     * null or empty, as it is with no SIM or mobile network. The result is upper-cased, e.g. "nz"
     * becomes "NZ".
     */
    public String countryCode() {
        String countryString = ((TelephonyManager)App.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        if (countryString == null || countryString.isEmpty()) {
            countryString = App.CONTEXT.getResources().getConfiguration().locale.getCountry();
        }
        return countryString.toUpperCase();
    }

    public Boolean isNZ() {
        return countryCode().equals("NZ");
    }

    public void appDataWithHandler(JsonObjectResultHandler handler) {
        _fenratroAPIClient.get("fenratro/appdata", handler);
    }

    public void getImageWithId(String imageID, final Size size, BitmapResultHandler handler, boolean useCache) {
        getImageWithId(imageID, size, ContentMode.ASPECT_FIT, handler, useCache);
    }

    public enum ContentMode {
        ASPECT_FIT,
        ASPECT_FILL
    }

    /**
     * Retrieves an image with an ID and its response times from the server
     */
    public void getImageWithId(final String ID, Size size, final ContentMode contentMode, final DownloadedImage.ResultHandler handler, final boolean useCache) {

        // Timing starts before the cache lookup, so a cache hit reports a near-zero response time.
        // The error is dropped, and the handler gets a DownloadedImage whose bitmap may be null.
        final long requestTime = System.currentTimeMillis();

        getImageWithId(ID, size, contentMode, new BitmapResultHandler() {
            @Override
            public void onResult(Request request, Response response, Bitmap image, Error error) {
                handler.onResult(new DownloadedImage(image, System.currentTimeMillis() - requestTime));
            }
        }, useCache);
    }

    public void getImageWithId(final String imageID, Size size, final ContentMode contentMode, final BitmapResultHandler handler, final boolean useCache) {
        // Any mode other than ASPECT_FIT, including null, is sent as aspectFill.
        final String contentModeString = contentMode == ContentMode.ASPECT_FIT ? "aspectFit" : "aspectFill";
        final int width = size.width;
        final int height = size.height;
        final String path;

        // A zero dimension ends the call without invoking the handler, so a caller waiting on it
        // gets no answer.
        if (height == 0 || width == 0) {
            App.log("getImageWithId() called. Height or width is 0. Returning");
            return;
        }

        // For id 42, ASPECT_FIT and 300x200 this gives the base URL followed by
        // /v1/images/42?contentMode=aspectFit&width=300&height=200.
        path = String.format("%s%simages/%s?contentMode=%s&width=%d&height=%d", HTTPClient.FENRATRO_BASE_URL, HTTPClient.FENRATRO_BASE_PATH, imageID, contentModeString, width, height);

        // The cache is consulted even when useCache is false; that flag only controls whether a
        // download is stored.
        Bitmap image = ImageCache.getInstance().getBitmap(generateCacheKey(imageID, contentModeString, width, height));
        if (image != null) {
            // A hit calls back synchronously with null request, response and error.
            handler.onResult(null, null, image, null);
        } else {
            _genericAPIClient.get(path, new BitmapResultHandler() {
                @Override
                public void onResult(Request request, Response response, Bitmap image, Error error) {
                    // A failed download leaves a null bitmap, which is never cached.
                    if (useCache && image != null) {
                        ImageCache.getInstance().putBitmap(generateCacheKey(imageID, contentModeString, width, height), image);
                    }
                    handler.onResult(request, response, image, error);
                }
            });
        }
    }

    public String generateCacheKey(final String imageID, final String contentMode, final int width, final int height) {
        // For example, 42, aspectFit, 300 and 200 give 42_modeaspectFit_#W300#H200. Lookup and
        // store both build the key here, so they always agree.
        return imageID + "_mode" + contentMode + "_#W" + width + "#H" + height;
    }

    private class APIClient extends OperationManager {
        public APIClient(Uri baseUrl) {
            super(baseUrl);
        }
    }
}
