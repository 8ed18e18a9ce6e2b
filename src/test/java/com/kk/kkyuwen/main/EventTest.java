/*
 * Drives the splash screen and the event page under Robolectric, checking what each one starts and
 * when. laterLaunch prepares a launch that is not the first, with mounted storage and the cache
 * dict folder, builds SplashActivity, advances the main looper and waits for
 * UserManager.syncStatus to leave 0. It then idles two more seconds, so a flash registered
 * beforehand through MainApi.addFlash has been looked up when a test begins. Tests read started
 * intents through the base class's nextStarted and push time forward with idleFor, because the
 * splash's timers run on the main looper. The bridge test calls the page's JavaScript interface by
 * reflection through js.
 */
package com.kk.kkyuwen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.EventActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.SplashActivity;
import com.kk.kkyuwen.stub.MainApi;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** The dynamic splash (shown for its time, reported, its page opened on a tap) and the event page's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventTest extends MainTestBase {
    /**
     * Bytes decoded once from the Base64 text and passed as the last argument of each
     * MainApi.addFlash call.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** A later launch (not the first), its databases copied, the flash's answer awaited. */
    private SplashActivity laterLaunch() {
        // Storage is reported as mounted before the cache directory is set and the dict folder is
        // created below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserManager.setCacheDir("");
        new File(UserManager.getCacheDir() + "dict/").mkdirs();
        // Reset to 0 so that the waitFor below ends only once the launch itself has changed it.
        UserManager.syncStatus = 0;
        // Marks the first launch as done; commit writes synchronously, so the activity built on
        // the next line already reads false.
        context.getSharedPreferences("share", 0).edit().putBoolean("isFirst", false).commit();
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock 400 ms so work the activity posted with a delay up to then
        // runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        waitFor(() -> UserManager.syncStatus != 0);
        // Two more seconds of looper time let work posted after the status change run before the
        // activity is handed back.
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        return a;
    }

    /** Calls the bridge as the page's script does (the WebView reaches it by reflection too). */
    private static void js(Object bridge, String name, String... args) throws Exception {
        // One String type per argument, so getMethod finds the overload taking exactly that many
        // strings; with no arguments it finds a no-argument method, as close is called below.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(name, types);
        // getMethod only returns public methods, but invoke still fails if the bridge's class
        // itself is not public; setAccessible avoids that.
        m.setAccessible(true);
        // The cast passes the strings as separate arguments rather than as one array argument.
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void dynamicSplashShowsForItsTimeThenMain() {
        // The later 3000 ms idle matches the first argument given here.
        MainApi.Flash flash = MainApi.addFlash(3000, 1, "http://event.example/a.html", PNG);
        SplashActivity a = laterLaunch();
        waitFor(() -> a.findViewById(R.id.splash_dynamic_container) != null);
        assertTrue(a.findViewById(R.id.splash_container).isShown());
        // flash.views reaching 1 shows the showing was recorded once, and at that point nothing
        // has been started yet.
        waitFor(() -> flash.views == 1);
        assertEquals(null, nextStarted());
        // Only after another 3000 ms of looper time does the splash start MainActivity and finish.
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tappingTheDynamicSplashOpensItsPageAndBackGoesToMain() {
        MainApi.addFlash(3000, 1, "http://event.example/a.html", PNG);
        SplashActivity a = laterLaunch();
        waitFor(() -> a.findViewById(R.id.splash_dynamic_container) != null);
        // The tap starts a page intent carrying the flash's address as "url" and finishes the
        // splash at once.
        a.findViewById(R.id.splash_dynamic_container).performClick();
        Intent page = nextStarted();
        assertEquals("http://event.example/a.html", page.getStringExtra("url"));
        assertTrue(a.isFinishing());
        // Idling past the flash's time starts nothing more, so the splash's timer no longer goes
        // to the main screen after a tap.
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
        assertEquals(null, nextStarted());

        // The event page is built from the very intent the splash started; back from it starts
        // MainActivity.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, page).setup().get();
        event.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(event.isFinishing());
    }

    @Test
    public void eventPageBridgeClosesDownloadsAndShowsDialogs() throws Exception {
        // Started directly with a url extra, without the splash.
        Intent intent = new Intent(context, EventActivity.class).putExtra("url", "http://event.example/a.html");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        WebView web = (WebView) event.findViewById(R.id.web_content);
        assertEquals("http://event.example/a.html", shadowOf(web).getLastLoadedUrl());
        // The object registered under "kkdict" is what the page's script calls.
        Object bridge = shadowOf(web).getJavascriptInterface("kkdict");
        js(bridge, "startApkDownload", "http://dl.example/a.apk");
        // Idling runs the posted hand-off before the shadow's requests are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the app's receiver hands it to DownloadManager, into the app's download folder
        ShadowDownloadManager downloads = shadowOf(context.getSystemService(DownloadManager.class));
        // Exactly one request, for the given URL, saved in the app's external downloads folder
        // under a.apk, the URL's last path segment.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest download = shadowOf(downloads.getRequest(0));
        assertEquals("http://dl.example/a.apk", download.getUri().toString());
        assertEquals(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.apk").getPath(),
                download.getDestination().getPath());

        // One-element array so the lambda can record that the result was confirmed.
        final boolean[] confirmed = new boolean[1];
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // The chrome client's alert shows the app's own dialog with the message; its positive
        // button confirms the JsResult.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "活动结束了", result);
        assertEquals("活动结束了", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(confirmed[0]);

        // close takes no arguments and finishes the activity once the looper runs.
        js(bridge, "close");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(event.isFinishing());
    }
}
