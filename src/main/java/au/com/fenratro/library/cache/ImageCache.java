/*
 * Holds one process-wide LruBitmapCache, built from App.CONTEXT when the class loads, behind a
 * singleton; putBitmap stores only under keys for which getBitmap currently returns null.
 */
package au.com.fenratro.library.cache;

import android.graphics.Bitmap;

import au.com.fenratro.library.App;

public class ImageCache {

  private static final ImageCache INSTANCE = new ImageCache();

  private LruBitmapCache _lruBitmapCache = new LruBitmapCache(App.CONTEXT);

  private ImageCache() {

  }

  public static ImageCache getInstance() {
    return INSTANCE;
  }

  public void putBitmap(String key, Bitmap bm) {
    // Don't overwrite an existing entry
    if (getBitmap(key) == null) {
      _lruBitmapCache.putBitmap(key, bm);
    }
  }
  
  public Bitmap getBitmap(String key) {
    return _lruBitmapCache.getBitmap(key);
  }

}
