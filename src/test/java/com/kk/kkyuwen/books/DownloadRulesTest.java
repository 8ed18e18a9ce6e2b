/*
 * Tests the rules under the package downloads, using DownloadHelper and the local broadcasts it
 * sends. Each test creates the state it needs in the shared storage, such as a half-written or
 * corrupt part file, starts a download or a delete, and waits for the finished broadcast before
 * checking the result extra and the files left on disk. setUp resets the local broadcast manager
 * and starts the backend stub, and tearDown stops it.
 */
package com.kk.kkyuwen.books;

import static com.kk.kkyuwen.books.BooksTestSupport.await;
import static com.kk.kkyuwen.books.BooksTestSupport.last;
import static com.kk.kkyuwen.books.BooksTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DownloadActivity;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The rules the package downloads rest on: resume, the MD5 check, delete while downloading. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private BackendStub stub;
    /**
     * This is the application context; the downloads and deletes under test are started with it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the data root follows this test's storage
        UserManager.setCacheDir("");
        // the local broadcasts are a static: a lesson-voice screen of an earlier test would hear these downloads
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The .zip.part file under dict is the partial download the helper resumes from; it is written
     * whole and closed before any screen or download reads it.
     */
    private File writePart(String name, byte[] bytes) throws Exception {
        File part = new File(UserManager.getCacheDir() + "dict/" + name + ".zip.part");
        part.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(part);
        out.write(bytes);
        out.close();
        return part;
    }

    @Test
    public void aPausedDownloadContinuesFromItsPartFile() throws Exception {
        byte[] zip = BooksTestSupport.get("http://api.example/api/package/file.do?name=movie");
        // the storage may hold another test's copy: the package starts absent
        new File(UserManager.getCacheDir() + "dict/movie.db").delete();
        // Only the first half of the real zip is written, so a resume must fetch the rest and get
        // the MD5 check to pass.
        File part = writePart("movie", Arrays.copyOf(zip, zip.length / 2));
        List<Intent> got = record("download_step", "download_finished");
        // the function packages' screen shows it paused; continue (on mobile data, after the prompt)
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The existing part file alone makes the screen show the movie package as paused.
        assertEquals("已暂停", ((TextView) screen.findViewById(R.id.text_download_status_movie)).getText().toString());
        screen.findViewById(R.id.image_continue_movie).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await(() -> last(got, "download_finished") != null);

        assertTrue(last(got, "download_finished").getBooleanExtra("param_download_result", false));
        // the first step already counts the half that was there
        assertTrue(got.get(0).getIntExtra("param_download_step", 0) >= 49);
        assertTrue(DownloadHelper.isDictFilePresent("movie"));
        assertEquals(2, DownloadHelper.getLocalVersion("movie"));
        // After a successful resume the part file is gone and the package reports version 2.
        assertFalse(part.exists());
    }

    @Test
    public void aPackageFailingItsMd5IsDropped() throws Exception {
        byte[] zip = BooksTestSupport.get("http://api.example/api/package/file.do?name=detail_yuwen");
        // the storage may hold another test's copy: the package starts absent
        new File(UserManager.getCacheDir() + "dict/detail_yuwen.db").delete();
        // The part has the right length but holds only zeros, so the finished file cannot match
        // the server's MD5.
        File part = writePart("detail_yuwen", new byte[zip.length / 2]);
        List<Intent> got = record("download_finished");

        DownloadHelper.download(context, "detail_yuwen", false);
        await(() -> last(got, "download_finished") != null);

        // The result extra defaults to true here, so only an explicit failure passes.
        assertFalse(last(got, "download_finished").getBooleanExtra("param_download_result", true));
        assertFalse(DownloadHelper.isDictFilePresent("detail_yuwen"));
        // A failed MD5 check removes both the package and its part file.
        assertFalse(part.exists());
    }

    @Test
    public void deletingWhileDownloadingLeavesNothing() {
        List<Intent> got = record("delete_finished");
        DownloadHelper.download(context, "voice", false);
        // The delete is called just after the download starts, and the asserts below expect it to
        // be running at once.
        DownloadHelper.deleteDict(context, "voice");
        assertTrue(DownloadHelper.isDeleteRunning("voice"));

        // Deleting goes on in the background, so the test waits for its finished broadcast before
        // checking what is left.
        await(() -> last(got, "delete_finished") != null);

        assertTrue(last(got, "delete_finished").getBooleanExtra("param_delete_result", false));
        assertFalse(DownloadHelper.isDownloading("voice"));
        assertFalse(DownloadHelper.isDictFilePresent("voice"));
        // After the delete no download is still running, and neither a package nor a complete file
        // is left.
        assertFalse(DownloadHelper.isFileComplete(context, "voice"));
    }
}
