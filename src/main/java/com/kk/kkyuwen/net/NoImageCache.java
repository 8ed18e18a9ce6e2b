package com.kk.kkyuwen.net;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * An image cache that keeps nothing: each load goes to the request queue.
 */
class NoImageCache implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(String url) {
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }
}
