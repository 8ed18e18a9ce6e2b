package com.kk.kkyuwen.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * Decoded images kept in memory up to a byte budget, the least recently used dropped first.
 */
class LruBitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache;

    LruBitmapCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    /** Drops every size of the image at url (ImageLoader's keys end with the url). */
    void remove(String url) {
        for (String key : new ArrayList<String>(cache.snapshot().keySet())) {
            if (key.endsWith(url)) {
                cache.remove(key);
            }
        }
    }
}
