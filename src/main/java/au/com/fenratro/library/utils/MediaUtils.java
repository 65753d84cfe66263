/*
 * Helpers for camera and gallery media. They create a capture file, undo the rotation recorded in
 * EXIF data, resolve a content URI to a file path, and derive a file's name and readable size from
 * that path. A URI typically goes through getPathFromUri, and its result feeds
 * getFileNameFromPath, getFileSizeFromPath or rotateImageIfRequired, where rotateImageIfRequired
 * relies on getRotation for the angle.
 */
package au.com.fenratro.library.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import au.com.fenratro.library.models.Media;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtils {

    /**
     * createTempFile adds random characters between prefix and suffix, so two calls in the same
     * second still get distinct files. If getExternalFilesDir returns null (storage unavailable),
     * the file goes to the default temporary directory.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * When a rotation applies, the input bitmap is recycled and must not be used afterwards. The
     * identity check avoids recycling the result itself when createBitmap hands back the same
     * object.
     */
    public static Bitmap rotateImageIfRequired(Bitmap bmp, String path) {
        int rotate = getRotation(path);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap returnBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // make a new bitmap from your old bitmap, rotate here
            if (returnBitmap != bmp) {
                bmp.recycle();
            }
            return returnBitmap;
        }
        return bmp;
    }

    /**
     * Only the three pure rotations map to angles. Flipped or transposed orientations, a missing
     * tag, and an unreadable file all give 0, meaning no rotation.
     */
    public static int getRotation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
        }
        return 0;
    }

    public static String getPathFromUri(Context context, Media.MediaType type, String uri) {
        String[] projection;
        if (type == Media.MediaType.PHOTO) {
            projection = new String[]{MediaStore.Images.Media.DATA};
        } else {
            projection = new String[]{MediaStore.Video.Media.DATA};
        }
        String mediaPath;
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri), projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(projection[0]);
                    mediaPath = cursor.getString(column_index);
                } else {
                    mediaPath = null;
                }
            } finally {
                cursor.close();
            }
        } else {
            mediaPath = Uri.parse(uri).getPath();
        }
        return mediaPath;
    }

    /**
     * Returns null for a null path or for a file that does not exist on disk.
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.getName();
        }
        return null;
    }

    /**
     * Uses SI units, so 1500 bytes reads "1.5 kB"; returns null when the path is null or the file
     * is missing.
     */
    public static String getFileSizeFromPath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return humanReadableByteCount(file.length(), true);
        }
        return null;
    }

    /**
     * exp is the whole number of unit powers in bytes, and it picks the prefix. 1500 with si gives
     * exp 1, so "1.5 kB". 2048 without si gives exp 1 and "Ki", so "2.0 KiB". Values under one
     * unit print as plain bytes, e.g. "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit){
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
