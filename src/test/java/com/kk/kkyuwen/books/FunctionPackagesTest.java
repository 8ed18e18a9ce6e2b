/*
 * Drives the function-package screen (DownloadActivity) under Robolectric, with a BackendStub
 * server started before each test and stopped after it. Each test either lets the screen download
 * a package or puts its own copy of movie.db on disk. It then checks the movie status label and
 * DownloadHelper's view of the local file and its version. Prompts are accepted through confirm(),
 * and background work is waited out with await until the label or a helper check changes. Every
 * test that copies movie.db closes the MovieDatabase singleton after the copy, so the next reader
 * opens the new file.
 */
package com.kk.kkyuwen.books;

import static com.kk.kkyuwen.books.BooksTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DownloadActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.SplashActivity;
import com.kk.kkyuwen.db.movie.MovieDatabase;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.stub.BooksApi;
import com.kk.kkyuwen.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The function packages' screen: download on mobile data after the prompt, delete on a long press. */
@RunWith(RobolectricTestRunner.class)
public class FunctionPackagesTest {
    /**
     * Started in setUp and stopped in tearDown, so every test talks to its own server instance.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        // the data root follows this test's storage
        UserManager.setCacheDir("");
        // JUnit runs tearDown even when a test fails, so the server started here is always
        // stopped.
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Clicks the positive button of the most recently shown dialog, so call it right after the
     * action that opened the prompt; any dialog shown later would be the one clicked instead.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void aPackageDownloadsOnMobileDataAfterTheUserAgreesAndALongPressDeletesIt() {
        // setup() takes the activity through its lifecycle to a resumed, visible screen before the
        // label is read.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.text_download_status_movie);
        assertEquals("未下载", status.getText().toString());
        // Tapping the download image raises the mobile-data prompt; the download only starts once
        // confirm() accepts it.
        activity.findViewById(R.id.image_download_movie).performClick();
        confirm();
        await(() -> "已下载".equals(status.getText().toString()));
        assertTrue(DownloadHelper.isDictFilePresent("movie"));

        // The long press opens a delete prompt, and the label returns to 未下载 only after it is
        // accepted.
        activity.findViewById(R.id.package_movie).performLongClick();
        confirm();
        await(() -> "未下载".equals(status.getText().toString()));
        assertFalse(DownloadHelper.isDictFilePresent("movie"));
    }

    /** A package below the version the app needs shows "有更新"; upgrading fetches the server's. */
    @Test
    public void anOldPackageIsUpgraded() throws Exception {
        // The concatenation needs getCacheDir to end in a separator; the last test asserts exactly
        // that form, newDir + "/kkyuwen/".
        File movie = new File(UserManager.getCacheDir() + "dict/movie.db");
        movie.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a copy left by an earlier test be overwritten instead of failing
        // the test.
        Files.copy(new File("stubs/server/data/movie.db").toPath(), movie.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(movie.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The server copy reads as version 2 (see the upgrade assertion), so setting 1 here makes
        // the local package older than the app needs, and the screen shows 有更新.
        db.setVersion(1);
        db.close();
        // the storage outlives a test: no handle left on an earlier copy
        MovieDatabase.getInstance().close();
        // Built only after the singleton is closed, so the screen reads the version-1 file just
        // written.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.text_download_status_movie);
        assertEquals("有更新", status.getText().toString());

        activity.findViewById(R.id.image_upgrade_movie).performClick();
        confirm();
        await(() -> "已下载".equals(status.getText().toString()));
        // Version 2 is the version of the server's movie.db, the same file copied in above, which
        // shows the upgrade really replaced the lowered local copy.
        assertEquals(2, DownloadHelper.getLocalVersion("movie"));
    }

    /** A published newer version shows after the app's start; with auto-download on Wi-Fi it arrives by itself. */
    @Test
    public void aNewerPackageIsFoundAtTheAppsStartAndAutoDownloadedOnWifi() throws Exception {
        // The application context is used both for DownloadHelper's new-version check and for the
        // connectivity service.
        Context app = RuntimeEnvironment.getApplication();
        File movie = new File(UserManager.getCacheDir() + "dict/movie.db");
        movie.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/movie.db").toPath(), movie.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MovieDatabase.getInstance().close();
        // The published package is the one that later arrives as version 3; the finally block
        // removes the entries it adds to the shared store.
        BooksApi.publish("movie");
        try {
            // on mobile data: the start learns of it, the screen offers the upgrade
            Robolectric.buildActivity(MainActivity.class).setup();
            // The check that MainActivity starts runs in the background, so the test polls until
            // DownloadHelper reports the newer version.
            await(() -> DownloadHelper.hasNewVersion(app, "movie"));
            DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            TextView status = (TextView) activity.findViewById(R.id.text_download_status_movie);
            assertEquals("有更新", status.getText().toString());

            ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Makes Wi-Fi the active, connected network, which the automatic download needs; up to
            // here the screen only offered the upgrade.
            shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // switched on again: the next start checks again, the same day
            activity.findViewById(R.id.toggle_download_auto).performClick();
            // Two clicks leave the toggle in its starting state; what the test needs is the side
            // effect of switching it back on.
            activity.findViewById(R.id.toggle_download_auto).performClick();
            // No confirm() follows this second start: on Wi-Fi with auto-download on, the package
            // arrives without any prompt.
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> "已下载".equals(status.getText().toString()));
            assertEquals(3, DownloadHelper.getLocalVersion("movie"));
        } finally {
            // Clears the published entries, the open handle and the local file, so later tests see
            // neither the newer server version nor this copy.
            BackendStub.store().remove("books.db.movie");
            BackendStub.store().remove("books.zip.movie");
            MovieDatabase.getInstance().close();
            movie.delete();
        }
    }

    /** The data folder moves to the storage picked in the path dialog, and the app starts again on it. */
    @Test
    public void theDataFolderMovesToAnotherStorage() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The current storage root; the data folder lives under it at kkyuwen/.
        String oldDir = SettingDao.getSdcardPath(activity);
        File data = new File(oldDir + "/kkyuwen/dict/movie.db");
        data.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/movie.db").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MovieDatabase.getInstance().close();
        // Version 2 is read from the file under the old folder before the move, which gives the
        // later version-3 read a reference point.
        assertEquals(2, DownloadHelper.getLocalVersion("movie"));
        String newDir = Files.createTempDirectory("sdcard").toString();

        // Calls the path dialog's callback directly with the old and new roots; the move itself
        // waits for the confirmation prompt.
        activity.onPathSelected(oldDir, newDir);
        confirm();
        // The saved path changes only after the move finishes in the background.
        await(() -> newDir.equals(SettingDao.getSdcardPath(activity)));

        // The old file is gone, so the folder was moved, not copied.
        assertFalse(data.exists());
        assertEquals(newDir + "/kkyuwen/", UserManager.getCacheDir());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart targets SplashActivity with FLAG_ACTIVITY_CLEAR_TASK, so the screens that
        // were on the old folder are cleared.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the package opens again, from the new folder
        SQLiteDatabase moved = SQLiteDatabase.openDatabase(newDir + "/kkyuwen/dict/movie.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        // Writing version 3 into the moved file and then reading 3 through DownloadHelper shows
        // the helper now reads the new folder and no earlier handle.
        moved.setVersion(3);
        moved.close();
        assertEquals(3, DownloadHelper.getLocalVersion("movie"));
        MovieDatabase.getInstance().close();
        // Puts the old root back, so later tests find their data where they expect it.
        SettingDao.setSdcardPath(activity, oldDir);
    }
}
