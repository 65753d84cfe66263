/*
 * Lazily created singleton that loads typefaces from the "fonts/" assets folder through
 * App.CONTEXT and keeps each one by name, so a font file is read only once. Neither getInstance
 * nor the map uses locking, so call it from a single thread.
 */
package au.com.fenratro.library.utils;

import android.graphics.Typeface;

import androidx.collection.ArrayMap;

import au.com.fenratro.library.App;

import java.util.Map;

public class TypefaceCache {

    private static TypefaceCache sInstance;

    private final Map<String, Typeface> mCache;

    private TypefaceCache() {
        mCache = new ArrayMap<>();
    }

    public static TypefaceCache getInstance() {
        if (sInstance == null) {
            sInstance = new TypefaceCache();
        }
        return sInstance;
    }

    public Typeface getTypeface(String name) {
        Typeface typeface = mCache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(App.CONTEXT.getAssets(), "fonts/" + name);
            mCache.put(name, typeface);
        }
        return typeface;
    }

}
