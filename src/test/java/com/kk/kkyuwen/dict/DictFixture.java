package com.kk.kkyuwen.dict;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.kkyuwen.c.migration.DataMigrator;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.movie.MovieDatabase;
import com.kk.kkyuwen.db.voice.VoiceDatabase;
import com.kk.kkyuwen.util.UserManager;
import com.kk.sync.collection.CollectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The host's part for the dictionary tests: the dictionary folder with the shipped data, waiting. */
final class DictFixture {

    static final File ROOT = new File("target/dict-test/kkyuwen");
    static final File DICT = new File(ROOT, "dict");

    private DictFixture() {
    }

    /** The bundled databases, as the splash copies them; the named download packages too, others gone. */
    static void install(String... packages) throws Exception {
        // a fresh process: the collection library and its helpers are singletons that keep an earlier test's store
        ReflectionHelpers.setStaticField(CollectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DataMigrator.class, "instance", null);
        SyncHelper.getInstance(RuntimeEnvironment.getApplication()); // as the application's start does
        UserManager.setCacheDir(ROOT.getAbsolutePath() + "/");
        DICT.mkdirs();
        for (String name : new String[] {"book", "ciku_yuwen", "zidian_yuwen"}) {
            copy(new File("src/main/assets/" + name + ".db"), name);
        }
        for (String name : new String[] {"detail_yuwen", "movie", "voice"}) {
            new File(DICT, name + ".db").delete();
        }
        for (String name : packages) {
            copy(new File("stubs/server/data/" + name + ".db"), name);
        }
        // nor has it opened the packages yet
        DetailDatabase.getInstance().close();
        MovieDatabase.getInstance().close();
        VoiceDatabase.getInstance().close();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private static void copy(File from, String name) throws Exception {
        Files.copy(from.toPath(), new File(DICT, name + ".db").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the main looper and lets the app's worker threads answer, until the condition holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the worker answer and runs what it posted. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The texts of the shown TextViews (buttons too) under a view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
