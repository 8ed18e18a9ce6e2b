package com.kk.kkyuwen.view;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ImageLoader's memory cache: decoded images by url, up to an eighth of the heap, the least
 * recently used dropped first.
 */
class BitmapCache {
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    Bitmap get(String url) {
        return cache.get(url);
    }

    void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    void remove(String url) {
        cache.remove(url);
    }

    void clear() {
        cache.evictAll();
    }
}
