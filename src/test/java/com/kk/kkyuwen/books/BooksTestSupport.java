package com.kk.kkyuwen.books;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.util.UserManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Waits for the app's worker threads while running the main looper; records local broadcasts. */
class BooksTestSupport {

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bundled book.db where the splash leaves it. */
    static void installBooks() throws Exception {
        File dict = new File(UserManager.getCacheDir() + "dict/");
        dict.mkdirs();
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("book.db");
        Files.copy(in, new File(dict, "book.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        BookDatabase.forName("").close();
    }

    static List<Intent> record(String... actions) {
        final List<Intent> got = new CopyOnWriteArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction("com.kk.kkyuwen.action.broadcast_" + a);
        }
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    static Intent last(List<Intent> got, String action) {
        for (int i = got.size() - 1; i >= 0; i--) {
            if (got.get(i).getAction().endsWith(action)) {
                return got.get(i);
            }
        }
        return null;
    }

    static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }
}
