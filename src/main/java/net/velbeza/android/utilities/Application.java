package net.velbeza.android.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * An extension of {@link android.app.Application} with commonly-used utilities.
 */
public class Application extends android.app.Application {
    /**
     * Set only in onCreate and null before then. Every static helper here that touches CONTEXT,
     * getName or the directories depends on onCreate having run first.
     */
    public static Context CONTEXT;
    public static String VERSION;
    public static String REVISION;

    /**
     * False unless a subclass sets it. While it is false, every log method below is a no-op.
     */
    protected static boolean LOGGING_ENABLED;

    private static PackageInfo _packageInfo;
    private static Device _device;

    /**
     * The application's execution starting point.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Store the context.
        CONTEXT = getApplicationContext();

        // Get our version and revision info.
        try {
            // If the package lookup fails, the exception is swallowed and _packageInfo, VERSION
            // and REVISION keep their previous values, which are null on first launch.
            _packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION = _packageInfo.versionName;
            // versionCode is an int turned into its decimal text, e.g. 12 becomes "12".
            REVISION = Integer.valueOf(_packageInfo.versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Initialize the device information.
        _device = new Device();
    }

    /**
     * Gets the packaging information of the application.
     *
     * @return the packaging information of the application.
     */
    public static PackageInfo getPackageInfo() {
        return _packageInfo;
    }

    /**
     * Gets the display name of the application from its packaging information.
     *
     * @return the display name of the application from its packaging information.
     */
    public static String getName() {
        // Depends on _packageInfo having been filled in by onCreate.
        return CONTEXT.getPackageManager().getApplicationLabel(_packageInfo.applicationInfo).toString();
    }

    public static void log(Object object) {
        // Writes at error priority, the same as logError. The tag is the upper-cased display name,
        // and a null object is logged as "(null)".
        if (LOGGING_ENABLED) Log.e(getName().toUpperCase(), object == null ? "(null)" : object.toString());
    }

    public static void logf(String format, Object... args) {
        // Follows String.format rules. The placeholders in format must match args, or formatting
        // throws before anything is logged.
        log(String.format(format, args));
    }

    public static void logDebug(Object object) {
        if (LOGGING_ENABLED) Log.d(getName().toUpperCase(), object == null ? "(null)" : object.toString());
    }

    public static void logVerbose(Object object) {
        if (LOGGING_ENABLED) Log.v(getName().toUpperCase(), object == null ? "(null)" : object.toString());
    }

    public static void logInfo(Object object) {
        if (LOGGING_ENABLED) Log.i(getName().toUpperCase(), object == null ? "(null)" : object.toString());
    }

    public static void logWarning(Object object) {
        if (LOGGING_ENABLED) Log.w(getName().toUpperCase(), object == null ? "(null)" : object.toString());
    }

    public static void logError(Object object) {
        if (LOGGING_ENABLED) Log.e(getName().toUpperCase(), object == null ? "(null)" : object.toString());
    }

    /**
     * Gets an informative user agent 'String', prepared using the device's display characteristics and the application's display name, version, and revision.
     *
     * @return the user agent 'String'.
     */
    public static String getUserAgent() {
        String version = Application.VERSION;
        String revision = Application.REVISION;

        // The brand is appended in parentheses only when it is non-null and differs from the
        // manufacturer, ignoring case. A matching brand is left out to avoid repeating it.
        String device = String.format("%s %s%s",
                Build.MANUFACTURER != null ? StringUtils.toTitleCase(Build.MANUFACTURER) : "",
                Build.MODEL,
                Build.BRAND != null && !Build.BRAND.equalsIgnoreCase(Build.MANUFACTURER) ? " (" + StringUtils.toTitleCase(Build.BRAND) + ")" : "");
        String os = Build.VERSION.RELEASE;
        float scale = Device.SCREEN_DENSITY;
        // Converts pixels to density-independent units, e.g. 1080 px at scale 3.0 gives 360.
        int width = Math.round(Device.SCREEN_WIDTH / scale);
        int height = Math.round(Device.SCREEN_HEIGHT / scale);

        // Produces, e.g., "Name/1.2.12 (Device; Android 9; Scale 3.00; Size 360x640)". Version and
        // revision are joined with a dot.
        return String.format("%s/%s.%s (%s; Android %s; Scale %.2f; Size %dx%d)", getName(), version, revision, device, os, scale, width, height);
    }

    /**
     * Gets a {@link File} for the directory where local files associated with the application are stored.
     *
     * @return a {@link File} for the directory where local files associated with the application are stored.
     * @see Context#getExternalFilesDir(String)
     * @see Context#getFilesDir()
     */
    public static File getFilesDirectory() {
        // External storage is used only while it is mounted; otherwise the internal files
        // directory is returned. The location can therefore change between calls.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Application.CONTEXT.getExternalFilesDir(null);
        } else {
            return Application.CONTEXT.getFilesDir();
        }
    }

    /**
     * Gets a {@link File} for the directory for disposable application cache files.
     *
     * @return a {@link File} for the directory for disposable application cache files.
     * @see Context#getExternalCacheDir()
     * @see Context#getCacheDir()
     */
    public static File getCacheDirectory() {
        // Same rule as getFilesDirectory: external cache while mounted, internal cache otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Application.CONTEXT.getExternalCacheDir();
        } else {
            return Application.CONTEXT.getCacheDir();
        }
    }

    /**
     * Reads a byte-array from an {@link InputStream},
     * ensuring that the input stream is properly closed.
     * Returns null to indicate that the operation failed.
     *
     * @param inputStream the input stream to read.
     * @return a byte-array containing the bytes of the input stream, or null to indicate that the operation failed.
     */
    private static byte[] readBytes(InputStream inputStream) {
        // A null stream yields null without throwing, so callers can pass the result of an open
        // directly.
        if (inputStream == null) {
            return null;
        }
        byte[] array = null;
        try {
            // Read to the end, as available() and a single read may give less than the whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = inputStream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            array = bytes.toByteArray();
            inputStream.close();
        } catch (Exception e) {
            // Any exception still closes the stream, and errors from that close are ignored.
            try {
                inputStream.close();
            } catch (Exception e2) {
            }
            return null;
        }
        return array;
    }

    /**
     * Reads a {@link Bitmap} from an {@link InputStream},
     * ensuring that the input stream is properly closed.
     * Returns null to indicate that the operation failed.
     *
     * @param inputStream the input stream to read.
     * @return a {@link Bitmap} containing the bitmap read, or null to indicate that the operation failed.
     */
    private static Bitmap getBitmap(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // decodeStream returns null for data it cannot decode. The stream is closed on both
            // the success and the failure path.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            try {
                inputStream.close();
            } catch (Exception e2) {
            }
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Reads the content of a file to a byte-array.
     *
     * @param directory      the directory where the file is located.
     * @param localFileName the name of the file to read.
     * @return the file's content, or null to indicate that the operation failed.
     */
    public static byte[] readFile(File directory, String localFileName) {
        try {
            // A missing file throws from the FileInputStream constructor; it is caught here,
            // logged, and null is returned.
            return readBytes(new FileInputStream(new File(directory, localFileName)));
        } catch (Exception e) {
            logf("App.readFile() exception for file named %s: %s", directory + "/" + localFileName, e.toString());
            return null;
        }
    }

    /**
     * Writes the content of a byte-array to a file.
     *
     * @param directory      the directory where the file is to be written.
     * @param localFileName the name of the file to write.
     * @param data          the content to write.
     */
    public static void writeFile(File directory, String localFileName, byte[]data) {
        // Failures are only logged, and the stream is closed either way. Callers get no signal
        // telling success from failure.
        try (FileOutputStream outputStream = new FileOutputStream(new File(directory, localFileName))) {
            outputStream.write(data);
            outputStream.flush();
        } catch (Exception e) {
            logf("App.writeFile() exception for file named %s: %s", directory + "/" + localFileName, e.toString());
        }
    }

    /**
     * Reads a {@link Bitmap} from a file.
     *
     * @param directory      the directory where the file is located.
     * @param localFileName the name of the file to read.
     * @return a {@link Bitmap} containing the bitmap read, or null to indicate that the operation failed.
     */
    public static Bitmap getBitmap(File directory, String localFileName) {
        try {
            return getBitmap(new FileInputStream(new File(directory, localFileName)));
        } catch (Exception e) {
            logf("App.getBitmap() exception for file named %s: %s", directory + "/" + localFileName, e.toString());
            return null;
        }
    }

    /**
     * Checks to see if a file exists in the app's assets directory.
     *
     * @param assetName the path of the asset to inspect, including its name and extension.
     * @return true if the asset file exists; otherwise, false.
     */
    public static boolean containsAsset(String assetName) {
        try {
            // Existence is probed by opening the asset, then closing it; any exception counts as
            // "not present".
            AssetManager assets = Application.CONTEXT.getResources().getAssets();
            InputStream stream = assets.open(assetName);
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the content of an asset to a byte-array.
     *
     * @param assetName the path of the asset to read, including its name and extension.
     * @return the asset's content, or null to indicate that the operation failed.
     */
    public static byte[] readAssetBytes(String assetName) {
        try {
            return readBytes(Application.CONTEXT.getAssets().open(assetName));
        } catch (Exception e) {
            logf("App.readAssetBytes() exception for asset named %s: %s", assetName, e.toString());
            return null;
        }
    }

    /**
     * Reads a {@link Bitmap} from an asset file.
     *
     * @param assetName the path of the asset to read, including its name and extension.
     * @return a {@link Bitmap} containing the bitmap read, or null to indicate that the operation failed.
     */
    public static Bitmap getAssetBitmap(String assetName) {
        try {
            return getBitmap(Application.CONTEXT.getAssets().open(assetName));
        } catch (Exception e) {
            logf("App.getAssetBitmap() exception for asset named %s: %s", assetName, e.toString());
            return null;
        }
    }

    /**
     * Gets the ID of a drawable resource for an image in drawable directories within the app's assets.
     *
     * @param resourceName the name of the drawable or its XML definition file, excluding any extension. For example, the drawable resource named "image.png" would be specified as "image".
     * @return the ID of the drawable resource.
     */
    public static int getDrawableResourceID(String resourceName) {
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        return getDrawableResourceID(resourceName, CONTEXT.getPackageName());
    }

    /**
     * Gets the ID of a drawable resource for an image in drawable directories within another application's assets.
     *
     * @param resourceName the name of the drawable or its XML definition file, excluding any extension. For example, the drawable resource named "image.png" would be specified as "image".
     * @param applicationPackage the package name of the application that owns the resource.
     * @return the ID of the drawable resource.
     */
    public static int getDrawableResourceID(String resourceName, String applicationPackage) {
        return CONTEXT.getResources().getIdentifier(resourceName, "drawable", applicationPackage);
    }

    /**
     * Calls the default click sound.
     *
     * @see AudioManager#playSoundEffect(int)
     */
    public static void playClickSound() {
        AudioManager audioManager = (AudioManager) Application.CONTEXT.getSystemService(Context.AUDIO_SERVICE);
        // Plays through the system sound-effect setting, so nothing may be heard if the user has
        // disabled those sounds.
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
