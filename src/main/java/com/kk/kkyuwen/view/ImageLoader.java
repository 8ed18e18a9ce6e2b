/*
 * Loads images by URL into ImageViews through a memory cache, a disk cache created only when the
 * SD card is mounted, and HTTP downloads on a fixed pool of four threads. display shows a memory
 * hit at once; otherwise it sets the placeholder, tags the view LOADING in pendingViews and
 * usually submits a LoadTask. LoadTask reads the disk file or downloads, caches the bitmap in
 * memory and posts a ShowBitmapTask to the UI thread, which sets it on the views still tagged
 * LOADING for that URL.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 带二级缓存的图片加载器
 */
public class ImageLoader {

    /**
     * Subsampling threshold for decodeSampled: the size is stepped down by 0.8 only while both
     * sides would stay at or above this value.
     */
    private static final int MAX_DIMENSION = 1920;
    private static final int THREAD_POOL_SIZE = 4;

    /**
     * Tag states: LOADING while a fetch for the tag's URL is outstanding, LOADED once a bitmap was
     * set or the fetch came back empty.
     */
    private static final int STATE_LOADED = 0;
    private static final int STATE_LOADING = 1;

    /**
     * Created by the first getInstance call; its Context is kept and later callers' contexts are
     * ignored.
     */
    private static ImageLoader sInstance;
    private BitmapCache memoryCache;
    private FileStore diskCache;
    private ExecutorService executor;
    private Context context;
    /**
     * Latest request per view: a new display call replaces the view's tag, and weak keys let
     * collected views drop out of the map.
     */
    private Map<ImageView, ImageTag> pendingViews;
    /**
     * Shared by all views: each display call overwrites it, and -1 leaves the view's current image
     * in place.
     */
    private int placeholderRes;

    private ImageLoader(Context context) {
        memoryCache = new BitmapCache();
        pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageTag>());
        this.context = context;
        initialize(THREAD_POOL_SIZE);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader(context);
        }
        return sInstance;
    }

    public void display(String url, ImageView imageView, int placeholderResourceId) {
        placeholderRes = placeholderResourceId;
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            boolean inLoading = false;
            Iterator<Entry<ImageView, ImageTag>> iterator = pendingViews.entrySet().iterator();
            while (iterator.hasNext()) {
                ImageTag status = iterator.next().getValue();
                // Only the first LOADING entry for this URL is examined; the loop stops there
                // whatever the disk check finds.
                if (status.url.equals(url) && status.state == STATE_LOADING) {
                    if (diskCache != null) {
                        File target = diskCache.getFile(url);
                        // Without a disk cache, or once the file exists, a new task is still
                        // submitted; with the file present that task decodes it instead of
                        // downloading.
                        if (!target.exists()) {
                            inLoading = true;
                        }
                    }
                    break;
                }
            }
            if (placeholderRes != -1) {
                imageView.setImageResource(placeholderRes);
                imageView.setBackgroundDrawable(null);
            }
            ImageTag tag = new ImageTag(url, STATE_LOADING);
            // Replacing this view's tag makes a task for its previous URL treat the view as stale.
            pendingViews.put(imageView, tag);
            if (!inLoading) {
                submitLoad(url, imageView);
            }
        } else {
            ImageTag tag = new ImageTag(url, STATE_LOADED);
            pendingViews.put(imageView, tag);
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundDrawable(null);
        }
    }

    /**
     * Removes the URL from the memory cache and, when a disk cache exists, deletes its file.
     */
    public void evict(String url) {
        if (memoryCache.get(url) != null) {
            memoryCache.remove(url);
        }
        if (diskCache != null) diskCache.delete(url);
    }

    private void initialize(int threadPoolSize) {
        if (AppUtils.isSdCardMounted()) {
            // With diskCache left null, download decodes straight from the network and nothing is
            // written to storage.
            diskCache = new FileStore(context, "image");
        }
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    private void submitLoad(String url, ImageView imageView) {
        executor.submit(new LoadTask(url, imageView));
    }

    /**
     * Download the specified image and return the Bitmap
     */
    private Bitmap download(String url) {
        Bitmap bitmap = null;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        File tempLocation = diskCache == null ? null : diskCache.getTempFile(url);
        File location = diskCache == null ? null : diskCache.getFile(url);

        // A cached file is decoded first; if it fails to decode it is deleted and the image is
        // fetched again.
        if (location != null && location.exists()) {
            bitmap = decodeSampled(location);
            if (bitmap != null) {
                return bitmap;
            } else {
                location.delete();
            }
        }

        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            input = connection.getInputStream();
            if (diskCache == null) {
                // Without a disk cache the stream is decoded directly.
                return BitmapFactory.decodeStream(input);
            }
            // The body goes to the temp file, and commit is called only after that file decodes;
            // an undecodable temp file is deleted.
            output = new FileOutputStream(tempLocation);
            AppUtils.copyStream(input, output);
            output.close();
            bitmap = decodeSampled(tempLocation);
            if (bitmap != null) {
                diskCache.commit(url);
            } else {
                tempLocation.delete();
            }
        } catch (Throwable e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            String tag = stack.getFileName() + ":" + stack.getLineNumber();
            Analytics.onErrorReport(tag, e.toString());
            if (e instanceof OutOfMemoryError) {
                // Probably not enough memory.
                memoryCache.clear();
            }
            // Any failure returns null, which LoadTask does not put in the memory cache.
            bitmap = null;
        } finally {
            AppUtils.closeQuietly(input);
            AppUtils.closeQuietly(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Decode the bitmap, and subsample it while both sides stay at or above
     * MAX_DIMENSION after scaling.
     *
     * @param location Location of the file to be decoded.
     * @return The decoded bitmap.
     */
    private Bitmap decodeSampled(File location) {
        Bitmap bitmap = null;
        InputStream input = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            input = new FileInputStream(location);
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            float scale = 1f;
            boolean scaleDown = false;
            // Example: 5000x4000 steps to 4000x3200, 3200x2560 and 2560x2048 with scale about
            // 1.95; the next height, 1638, is below 1920, so the loop stops. A 1920x1080 image
            // never enters the loop.
            while (!(width * 0.8f < MAX_DIMENSION)
                && !(height * 0.8f < MAX_DIMENSION)) {
                width *= 0.8f;
                scale /= 0.8f;
                height *= 0.8f;
                scaleDown = true;
            }
            if (scaleDown) {
                // Power of two above the scale, 2^(floor(log2 scale)+1): for scale 1.95 that is
                // 2^(0+1)=2, so the 5000x4000 image decodes at 2500x2000.
                inSampleSize = (int)Math.pow(2.0,
                    (int)(Math.log(scale) / Math.log(2.0)) + 1);
            }

            // A fresh Options object decodes pixels; the file is reopened because the first stream
            // was read and closed.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            input = new FileInputStream(location);
            bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
        } catch (FileNotFoundException e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            String tag = stack.getFileName() + ":" + stack.getLineNumber();
            Analytics.onErrorReport(tag, e.toString());
        } catch (OutOfMemoryError e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            String tag = stack.getFileName() + ":" + stack.getLineNumber();
            Analytics.onErrorReport(tag, e.toString());
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            String tag = stack.getFileName() + ":" + stack.getLineNumber();
            Analytics.onErrorReport(tag, e.toString());
        } finally {
            AppUtils.closeQuietly(input);
        }
        return bitmap;
    }

    /**
     * Checks if the ImageView has been reused for another image.
     *
     * @param imageUrl  The URL of the image that will be loaded into this ImageView.
     * @param imageView The ImageView to check for reuse.
     * @return True if the ImageView now belongs to another image and no view
     *         is still waiting for this one.
     */
    boolean isStale(String imageUrl, ImageView imageView) {
        // A view still tagged with this URL is never stale; otherwise the URL counts as stale only
        // when no view in the map is LOADING it.
        ImageTag tag = pendingViews.get(imageView);
        if (tag == null || tag.url == null || !(tag.url.equals(imageUrl))) {
            synchronized (pendingViews) {
                Iterator<Entry<ImageView, ImageTag>> iterator = pendingViews.entrySet()
                    .iterator();
                while (iterator.hasNext()) {
                    ImageTag status = iterator.next().getValue();
                    if (status.url.equals(imageUrl) && status.state == STATE_LOADING) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    private class ImageTag {
        public String url;
        public int state;

        public ImageTag(String url, int state) {
            this.url = url;
            this.state = state;
        }
    }

    /**
     * Runs on the UI thread; a null bitmap leaves views on the placeholder but marks them LOADED,
     * so a later display submits the URL again.
     */
    class ShowBitmapTask implements Runnable {
        private Bitmap bitmap;
        private String url;

        public ShowBitmapTask(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        @Override
        public void run() {
            if (bitmap != null) {
                Iterator<Entry<ImageView, ImageTag>> iterator = pendingViews.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<ImageView, ImageTag> entry = iterator.next();
                    ImageView imageView = entry.getKey();
                    // For a rebound view isStale can still be false while another view loads this
                    // URL, so the tag check below keeps the bitmap off views now tagged with other
                    // URLs.
                    if (!isStale(url, imageView)) {
                        ImageTag tag = entry.getValue();
                        if (tag.url.equals(url) && tag.state == STATE_LOADING) {
                            tag.state = STATE_LOADED;
                            imageView.setImageBitmap(bitmap);
                            imageView.setBackgroundDrawable(null);
                        }
                    }
                }
            } else {
                Iterator<Entry<ImageView, ImageTag>> iterator = pendingViews.entrySet().iterator();
                while (iterator.hasNext()) {
                    ImageTag tag = iterator.next().getValue();
                    if (tag.url.equals(url) && tag.state == STATE_LOADING) {
                        tag.state = STATE_LOADED;
                    }
                }
            }
        }
    }

    /**
     * Worker-thread job: skipped if its URL already has no waiting view, then downloads, caches in
     * memory and posts the result.
     */
    class LoadTask implements Runnable {
        private String url;
        private ImageView imageView;

        LoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (!isStale(url, imageView)) {
                Bitmap bitmap = download(url);
                // A failed download is not cached (the cache takes no null), so its views still
                // hear of it.
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
                // Checked again because views may have been rebound during the download; the
                // view's context must be an Activity, since the result is posted through
                // runOnUiThread.
                if (!isStale(url, imageView)) {
                    Runnable bitmapDisplay = new ShowBitmapTask(bitmap, url);
                    ((Activity)imageView.getContext()).runOnUiThread(bitmapDisplay);
                }
            }
        }
    }

    /**
     * Clears only the memory cache; disk files stay.
     */
    public void clearMemory() {
        memoryCache.clear();
    }}
