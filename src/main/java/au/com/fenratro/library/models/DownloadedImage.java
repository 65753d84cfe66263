/*
 * Pairs a fetched bitmap, possibly null, with the milliseconds the fetch took, plus the callback
 * that delivers it.
 */
package au.com.fenratro.library.models;

import android.graphics.Bitmap;

public class DownloadedImage {
    public Bitmap image;
    public long responseTime;

    public DownloadedImage(Bitmap image, long time) {
        this.image = image;
        responseTime = time;
    }

    public static interface ResultHandler {
        void onResult(DownloadedImage image);
    }
}
