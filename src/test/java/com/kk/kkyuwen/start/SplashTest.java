/*
 * Robolectric tests of the app's start: the process setup, the first-launch guide, the
 * later-launch splash, leaving early, copying the bundled databases and storage that is missing.
 * launch() finds the launcher activity through the package manager. It waits in real time for the
 * database thread, whose end shows as UserManager.syncStatus turning nonzero, and then lets 3 s of
 * looper time pass. run() moves the main looper on in 100 ms steps and draws a frame after each.
 * setUp gives each test fresh storage and syncStatus 0, and tearDown stops the backend it started.
 */
package com.kk.kkyuwen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.DictApplication;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.SplashActivity;
import com.kk.kkyuwen.log.CrashHandler;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.social.MessagesTest;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.FileChecksum;
import com.kk.kkyuwen.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

// The start's jobs, run from the manifest's launcher the way the host starts the app.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SplashTest {
    /**
     * Each NAME is expected as dict/NAME.db, and the first long in the asset NAME.info holds its
     * CRC.
     */
    private static final String[] DATABASES = {"book", "ciku_yuwen", "zidian_yuwen"};
    private Application app;
    /**
     * run() draws this activity's window, so it must be set before run() is called.
     */
    private Activity shown;
    private BackendStub server;

    @Before
    public void setUp() {
        // without an ad the splash asks the backend for its dynamic splash
        server = BackendStub.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each test has its own storage, as a new process would: the folder an earlier test cached
        // is gone, and BookDatabase makes the dict folder only the first time in a process.
        UserManager.setCacheDir("");
        new File(UserManager.getCacheDir() + "dict/").mkdirs();
        // Without this, a value left by an earlier test would end launch()'s wait before this
        // run's thread has finished.
        UserManager.syncStatus = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void processStartSetsUpWhatTheAppReads() {
        assertTrue(app instanceof DictApplication);
        assertEquals(app, UserManager.application);
        assertEquals("1.0", UserManager.appVersionName);
        assertNotNull(UserManager.phoneStateMonitor);
        assertNotNull(RequestQueueManager.getInitializedQueue());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void firstLaunchShowsTheGuideAndItsLastPageGoesToMain() {
        Activity splash = launch();
        View pager = splash.findViewById(R.id.splash_viewpager_id);
        assertTrue(pager.isShown());
        // After each tap the test gives one second of looper time, so each page change settles
        // before the next tap.
        for (int page = 0; page < 4; page++) {
            tap(pager);
            run(1000);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kk.kkyuwen.activity.MainActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Finishing the guide must leave is_complete set in the "share" preferences.
        assertTrue(app.getSharedPreferences("share", 0).getBoolean("is_complete", false));
    }

    @Test
    public void laterLaunchShowsTheSplashThenMain() {
        // With isFirst false the guide is skipped. commit() writes it before the activity starts.
        app.getSharedPreferences("share", 0).edit().putBoolean("isFirst", false).commit();
        Activity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.skip_view).getVisibility());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kk.kkyuwen.activity.MainActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoMainScreen() throws InterruptedException {
        app.getSharedPreferences("share", 0).edit().putBoolean("isFirst", false).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shown = splash.get();
        // Gives the start's posted work time, then waits up to 500 × 20 ms = 10 s of real time for
        // the database thread.
        run(400);
        for (int i = 0; i < 500 && UserManager.syncStatus == 0; i++) {
            Thread.sleep(20);
        }
        // back before the splash's time is up
        shown.onBackPressed();
        // The splash is destroyed first, and then its 3 s of pending work runs. None of that work
        // may start an activity.
        splash.pause().stop().destroy();
        run(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bundledDatabasesAreCopiedAndPassTheirCheck() throws Exception {
        launch();
        for (String name : DATABASES) {
            File db = new File(UserManager.getCacheDir() + "dict/" + name + ".db");
            assertEquals(name, crcOf(name), FileChecksum.computeFileCrc(db.getPath()));
        }
        // 1 marks that the database thread finished after copying.
        assertEquals(1, UserManager.syncStatus);
    }

    @Test
    public void aDatabaseThatFailsItsCheckIsCopiedAgain() throws Exception {
        File dict = new File(UserManager.getCacheDir() + "dict/");
        // This file is planted before launch, so its CRC cannot match the asset's value and the
        // start has to copy the file again.
        try (FileOutputStream out = new FileOutputStream(new File(dict, "zidian_yuwen.db"))) {
            out.write("not a database".getBytes());
        }
        launch();
        assertEquals(crcOf("zidian_yuwen"),
                FileChecksum.computeFileCrc(new File(dict, "zidian_yuwen.db").getPath()));
    }

    @Test
    public void missingStorageShowsTheFailureTexts() {
        // With storage removed, launch()'s wait loop stops at once, since it only waits while
        // storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity splash = launch();
        assertEquals(app.getString(R.string.splash_open_failed),
                ((TextView) splash.findViewById(R.id.text_update_failed_prompt)).getText().toString());
        assertEquals(app.getString(R.string.splash_sdcard_notfound),
                ((TextView) splash.findViewById(R.id.text_update_failed_reason)).getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // Starts the manifest's launcher activity, waits for its database thread and lets 3 s pass.
    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The first activity that matches becomes the component, which gives the same class the
        // host would start.
        Intent intent = main.setClassName(app, found.get(0).activityInfo.name);
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A launcher class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
        shown = activity;
        // Lets the work posted during setup run before the wait.
        run(400);
        // The database thread has started; it ends by setting syncStatus.
        for (int i = 0; i < 500 && UserManager.syncStatus == 0 && Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early. The 3 s of looper time still run.
                break;
            }
        }
        run(3000);
        return activity;
    }

    // Runs the main looper through ms of time, drawing a frame each 100 ms as a display does.
    private void run(long ms) {
        // Time moves in whole 100 ms steps. For example, run(400) makes 4 steps, and run(150)
        // makes 2 steps, or 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // Drawing into a 1×1 bitmap runs the window's draw pass and moves animations on. The
            // pixels are thrown away.
            shown.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            try {
                // 15 ms of real time per step gives the app's threads a chance to run between
                // frames.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void tap(View v) {
        MessagesTest.press(v, 0);
    }

    private long crcOf(String name) throws Exception {
        // Scanner.nextLong throws if the first token of the asset is not a long.
        try (InputStream in = app.getAssets().open(name + ".info"); Scanner s = new Scanner(in)) {
            return s.nextLong();
        }
    }
}
