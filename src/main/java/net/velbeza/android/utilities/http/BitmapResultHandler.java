/*
 * Decodes the raw bytes of an HTTP result into a Bitmap in a background task, then passes the
 * bitmap to the subclass's onResult through a main-thread task. The request, response and error
 * are passed through unchanged.
 */
package net.velbeza.android.utilities.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.velbeza.android.utilities.Async;

public abstract class BitmapResultHandler extends ResultHandler {
    @Override
    protected void onResult(final Request request, final Response response, final byte[] data, final Error error) {
        Async.Task task = new Async.Task() {
            @Override
            public void execute(Context currentContext) {
                final Bitmap bitmap;
                // Null or empty data skips decoding and gives a null bitmap. Bytes that
                // BitmapFactory cannot decode also give null.
                if (data != null && data.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    bitmap = null;
                }

                Async.Task onMainThread = new Async.Task() {
                    @Override
                    public void execute(Context currentContext) {
                        BitmapResultHandler.this.onResult(request, response, bitmap, error);
                    }
                };
                // The second task is scheduled only after decoding has finished, so the subclass
                // always receives the final bitmap.
                Async.doOnMainThread(currentContext, onMainThread);
            }
        };
        Async.doOnBackgroundThread(task);
    }

    public abstract void onResult(Request request, Response response, Bitmap bitmap, Error error);
}
