package com.kk.kkyuwen.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** ImageLoaderManager's methods each take an image from memory, disk or the server, as named. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    private static final String URL = "http://images.example/lesson/cover.png";

    private static void serve(int width) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BackendStub.files().put("images.example/lesson/cover.png", png.toByteArray());
    }

    /** The width of the bitmap the view shows once it is loaded (0 if it never loads). */
    private static int shownWidth(ImageView view) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Drawable d = view.getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() < 10) {
                return ((BitmapDrawable) d).getBitmap().getWidth();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // ImageLoader batches its answers
            Thread.sleep(5);
        }
        return 0;
    }

    @Test
    public void memoryDiskAndNoCacheLoads() throws Exception {
        BackendStub stub = BackendStub.start();
        Context app = RuntimeEnvironment.getApplication();
        // The shared queue outlives Robolectric's per-test cache dir: make sure its disk cache has one.
        RequestQueueManager.getQueue(app).getCache().initialize();
        ImageLoaderManager images = ImageLoaderManager.getInstance(app);
        serve(4);
        ImageView view = new ImageView(app);
        images.displayImage(URL, view, R.drawable.share_image);
        assertEquals(4, shownWidth(view));

        serve(3); // the server's image changes; only the no-cache load sees it
        view = new ImageView(app);
        images.displayImage(URL, view, R.drawable.share_image);
        assertEquals(4, shownWidth(view));
        view = new ImageView(app);
        images.displayImageNoMemoryCache(URL, view, R.drawable.share_image);
        assertEquals(4, shownWidth(view));
        view = new ImageView(app);
        images.displayImageNoCache(URL, view, R.drawable.share_image);
        assertEquals(3, shownWidth(view));

        serve(2); // an evicted image is fetched again, as after a new portrait
        images.evictImage(URL);
        view = new ImageView(app);
        images.displayImage(URL, view, R.drawable.share_image);
        assertEquals(2, shownWidth(view));
        stub.stop();
    }
}
