package com.kk.kkyuwen.net;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.kk.kkyuwen.util.DebugUtils;

import java.io.File;

/**
 * Holds the app's shared Volley queues as static singletons. One queue uses a disk cache and one
 * uses no cache. Both are created lazily on first request.
 */
public class RequestQueueManager {
    /**
     * Request queue
     */
    private static RequestQueue mQueue = null;

    /**
     * Request queue that doesn't use cache
     */
    private static RequestQueue mNoCacheQueue = null;

    private static final String CACHE_DIR_NAME = "volley_request";

    private static Cache mDiskCache;

    public static RequestQueue getQueue(Context context) {
        // The disk cache is built once and reused for the life of the process. The application
        // context keeps the cache directory from depending on any one Activity.
        if (mDiskCache == null) {
            final File cacheDir = new File(context.getApplicationContext().getCacheDir(),
                    CACHE_DIR_NAME);
            mDiskCache = new DiskBasedCache(cacheDir);
        }

        if (mQueue != null) {
            return mQueue;
        } else {
            // Only the first caller's context builds the queue. Later calls return the same queue
            // whatever context they pass.
            mQueue = newQueue(mDiskCache);
            return mQueue;
        }
    }

    /**
     * Removes the cached entry for the given key from the disk cache.
     */
    public static void cancelAll(String url) {
        // This is a no-op until getQueue has built the disk cache.
        if (mDiskCache != null) {
            mDiskCache.remove(cacheKey(url));
        }
    }

    /** The disk cache's key for a GET of url: Volley keys an entry by its method, ':' and the url. */
    static String cacheKey(String url) {
        return Request.Method.GET + ":" + url;
    }


    /**
     * Returns a new request queue on the given cache, apart from the shared one; the caller keeps
     * it.
     */
    static RequestQueue createQueue(Context context, Cache cache) {
        return newQueue(cache);
    }

    /**
     * Returns the request queue that doesn't use cache, creating it if needed.
     */
    static RequestQueue getNoCacheQueue(Context context) {
        if (mNoCacheQueue != null) {
            return mNoCacheQueue;
        } else {
            final Cache noCache = new NoCache();
            mNoCacheQueue = newQueue(noCache);
            return mNoCacheQueue;

        }
    }

    /** A started queue on the given cache, over HttpURLConnection. */
    private static RequestQueue newQueue(Cache cache) {
        RequestQueue queue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    public static RequestQueue getInitializedQueue() {
        if (mQueue != null) {
            return mQueue;
        }else {
            // Returns null when no queue has been built yet, so callers must handle null.
            DebugUtils.throwIfDebuggableWithMessage("RequestQueue not initialized");
            return null;
        }
    }
}
