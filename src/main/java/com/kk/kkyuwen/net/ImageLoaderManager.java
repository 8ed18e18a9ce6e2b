/*
 * Builds Volley queues, disk caches and ImageLoaders lazily the first time a display method needs
 * them and keeps them in static fields shared by all callers. There are three stacks: one over the
 * volley cache dir and bitmapCache, a dynamic one over volley_dynamic and dynamicBitmapCache, and
 * a no-cache queue. Each display method picks one loader, and the evict methods remove one URL
 * from the matching memory and disk cache. Only the application context is stored, so these static
 * fields hold no Activity.
 */
package com.kk.kkyuwen.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.kkyuwen.view.CircleImageView;

import java.io.File;

public class ImageLoaderManager {

    private static ImageLoaderManager instance;
    private static final String CACHE_DIR = "volley";
    private static final String CACHE_DIR_DYNAMIC = "volley_dynamic";
    private static Context context;
    private static RequestQueue requestQueue;
    private static RequestQueue dynamicRequestQueue;
    private static ImageLoader dynamicImageLoader;
    private static RequestQueue noCacheRequestQueue;
    private static ImageLoader lruImageLoader;
    private static ImageLoader diskImageLoader;
    private static ImageLoader plainImageLoader;
    private static LruBitmapCache bitmapCache;//非动态缓存，key为url
    private static LruBitmapCache dynamicBitmapCache;//动态缓存，key为url
    private static Cache diskCache;//非动态缓存，key为url
    private static Cache dynamicDiskCache;//动态缓存，key为url

    /**
     * Later calls return the first instance and ignore their argument; any context serves, since
     * only its application context is kept.
     */
    public static ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }

    private ImageLoaderManager(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public void displayImage(String url, ImageView imageView, int defaultImageId) {
        // Only this method skips empty URLs; the view then keeps whatever it already showed.
        if (!TextUtils.isEmpty(url)) {
            if (diskCache == null) {
                File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
                diskCache = new DiskBasedCache(cacheDir);
            }
            if (requestQueue == null) {
                requestQueue = RequestQueueManager.createQueue(context, diskCache);
            }
            if (bitmapCache == null) {
                // Size argument 8 * 1024 * 1024 = 8388608; the dynamic memory cache uses the same
                // figure.
                bitmapCache = new LruBitmapCache(8 * 1024 * 1024);
            }
            if (lruImageLoader == null) {
                // lruImageLoader uses the non-dynamic memory cache; the circle and network methods
                // use their own loader.
                lruImageLoader = new ImageLoader(requestQueue, bitmapCache);
            }
            // The default image is shown while loading and again if the load fails.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, defaultImageId, defaultImageId);
            lruImageLoader.get(url, imageListener);
        }
    }

    /**
     * Loads an image without keeping it in the memory cache.
     */
    public void displayImageNoMemoryCache(String url, ImageView imageView, int defaultImageId) {
        if (diskCache == null) {
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
            diskCache = new DiskBasedCache(cacheDir);
        }
        if (requestQueue == null) {
            requestQueue = RequestQueueManager.createQueue(context, diskCache);
        }
        // diskImageLoader is shared with displayNetworkImageNoMemoryCache, so whichever method
        // runs first builds it on requestQueue as it stands then.
        if (diskImageLoader == null) {
            // The loader is built with new NoImageCache() instead of bitmapCache.
            diskImageLoader = new ImageLoader(requestQueue, new NoImageCache());
        }
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, defaultImageId, defaultImageId);
        diskImageLoader.get(url, imageListener);
    }

    public void displayImageNoCache(String url, ImageView imageView, int defaultImageId) {
        if (noCacheRequestQueue == null) {
            noCacheRequestQueue = RequestQueueManager.getNoCacheQueue(context);
        }
        if (plainImageLoader == null) {
            plainImageLoader = new ImageLoader(noCacheRequestQueue, new NoImageCache());
        }
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, defaultImageId, defaultImageId);
        plainImageLoader.get(url, imageListener);
    }

    /**
     * display a circle image
     *
     * @param url            url of image
     * @param imageView      view of image
     * @param defaultImageId default resource
     */
    public void displayCircleImage(String url, CircleImageView imageView, int defaultImageId) {
        if (dynamicDiskCache == null) {
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR_DYNAMIC);
            dynamicDiskCache = new DiskBasedCache(cacheDir);
        }
        if (dynamicRequestQueue == null) {
            dynamicRequestQueue = RequestQueueManager.createQueue(context, dynamicDiskCache);
        }
        if (dynamicBitmapCache == null) {
            dynamicBitmapCache = new LruBitmapCache(8 * 1024 * 1024);
        }
        if (dynamicImageLoader == null) {
            dynamicImageLoader = new ImageLoader(dynamicRequestQueue, dynamicBitmapCache);
        }
        imageView.setDefaultImageResId(defaultImageId);
        // Uses dynamicImageLoader, the same loader as displayNetworkImage, so both share the
        // volley_dynamic caches that evictDynamicImage clears.
        imageView.setImageUrl(url, dynamicImageLoader);
    }

    public void evictImage(String url) {
        if (bitmapCache != null) {
            bitmapCache.remove(url);
        }
        if (diskCache != null) {
            // The disk entry is keyed by RequestQueueManager.cacheKey(url), the memory entry by
            // the url itself.
            diskCache.remove(RequestQueueManager.cacheKey(url));
        }
    }

    public void displayNetworkImage(String url, NetworkImageView imageView, int defaultImageId) {
        if (dynamicDiskCache == null) {
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR_DYNAMIC);
            dynamicDiskCache = new DiskBasedCache(cacheDir);
        }
        if (dynamicRequestQueue == null) {
            dynamicRequestQueue = RequestQueueManager.createQueue(context, dynamicDiskCache);
        }
        if (dynamicBitmapCache == null) {
            dynamicBitmapCache = new LruBitmapCache(8 * 1024 * 1024);
        }
        if (dynamicImageLoader == null) {
            dynamicImageLoader = new ImageLoader(dynamicRequestQueue, dynamicBitmapCache);
        }
        imageView.setDefaultImageResId(defaultImageId);
        imageView.setImageUrl(url, dynamicImageLoader);
    }

    public void displayNetworkImageNoMemoryCache(String url, NetworkImageView imageView, int defaultImageId) {
        if (dynamicDiskCache == null) {
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR_DYNAMIC);
            dynamicDiskCache = new DiskBasedCache(cacheDir);
        }
        // The first method to create requestQueue fixes its disk cache: if this runs first the
        // queue is backed by dynamicDiskCache, and displayImage and displayImageNoMemoryCache then
        // reuse that queue.
        if (requestQueue == null) {
            requestQueue = RequestQueueManager.createQueue(context, dynamicDiskCache);
        }
        if (diskImageLoader == null) {
            diskImageLoader = new ImageLoader(requestQueue, new NoImageCache());
        }
        imageView.setDefaultImageResId(defaultImageId);
        imageView.setImageUrl(url, diskImageLoader);
    }

    public void displayNetworkImageNoCache(String url, NetworkImageView imageView, int defaultImageId) {
        // Shares noCacheRequestQueue and plainImageLoader with displayImageNoCache.
        if (noCacheRequestQueue == null) {
            noCacheRequestQueue = RequestQueueManager.getNoCacheQueue(context);
        }
        if (plainImageLoader == null) {
            plainImageLoader = new ImageLoader(noCacheRequestQueue, new NoImageCache());
        }
        imageView.setDefaultImageResId(defaultImageId);
        imageView.setImageUrl(url, plainImageLoader);
    }

    /**
     * Mirrors evictImage for the dynamic stack behind displayCircleImage and displayNetworkImage.
     */
    public void evictDynamicImage(String url) {
        if (dynamicBitmapCache != null) {
            dynamicBitmapCache.remove(url);
        }
        if (dynamicDiskCache != null) {
            dynamicDiskCache.remove(RequestQueueManager.cacheKey(url));
        }
    }
}
