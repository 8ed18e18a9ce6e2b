/*
 * Checks that local favorites are imported once into the collection library and synced with a
 * BackendStub server for the signed-in account, and that a signed-out user does not sync. Before
 * each test the singletons of the library, the sync helper and the migrator are nulled by
 * reflection, so each test builds them on its own application. Folders records the library's
 * callbacks; load and check send a request and then waitFor idles the main looper until the answer
 * lands, giving up after ten seconds. The import, the folder work and the first sync run on their
 * own threads, so every result is waited for.
 */
package com.kk.kkyuwen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.c.migration.DataMigrator;
import com.kk.kkyuwen.c.migration.DictationItem;
import com.kk.kkyuwen.c.migration.DictationWord;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.c.migration.SyncPrefs;
import com.kk.kkyuwen.provider.FavoriteWordDao;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;
import com.kk.sync.collection.CollectionCallback;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;
import com.kk.sync.collection.model.CollectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Favorites kept per account through the collection library, imported once, synced with the server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** The library, the helper and the migrator are singletons that keep the first test's application. */
    @Before
    public void freshSingletons() throws Exception {
        // Pairs of class and static field name; each field is set to null with a null target
        // because it is static.
        for (Object[] f : new Object[][] {{CollectionManager.class, "instance"}, {SyncHelper.class, "sInstance"},
                {DataMigrator.class, "instance"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void localFavoritesAreImportedKeptAndSynced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendStub server = BackendStub.start();
        try {
            // One local favorite in book 1, lesson 101; the import must turn it into a dictation
            // item in folder "1".
            FavoriteWordDao.insertWord(context, new FavoriteData.WordEntry("春", "chūn", 4, 1, 101, "1", "春晓", 1, "第一单元", 5L));
            SettingDao.setCurrentBookId(context, 1);
            SettingDao.setInfo(context, "{\"uid\":\"u1\",\"uname\":\"小明\"}");
            UserManager.setUserInfo(null);
            Folders folders = new Folders();
            // Registered before connect, so the first sync's onResult is not missed.
            CollectionManager.getInstance(context).registerListener(folders);

            SyncHelper.getInstance(context).connect(false, true);
            // the one-time import, the book's folder and the first sync run on their own threads
            waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context).getInt("migration_flag", 0) == 1
                    && folders.synced);
            // Folders starts syncResult at 1, so the 0 seen here is the library's answer.
            assertEquals(0, folders.syncResult);
            // load returns the first folder list the library delivers for book "1".
            DictationWord word = (DictationWord) folders.load(context, "1").get(0);
            assertEquals("春", word.word);
            assertEquals(101, word.kewenId);
            assertEquals(2, word.state);

            // the server keeps it for this account
            @SuppressWarnings("unchecked")
            Map<String, ?> accounts = (Map<String, ?>) BackendStub.store().get("collections");
            assertTrue(accounts.containsKey("u1"));

            // a new current book gets its folder; the previous one goes only when it is empty
            SettingDao.setCurrentBookId(context, 2);
            // 0 from checkFolder means folder "2" now exists.
            waitFor(() -> folders.check(context, "2") == 0);
            SettingDao.setCurrentBookId(context, 3);
            waitFor(() -> folders.check(context, "3") == 0);
            // After the switch to book 3, the empty folder "2" is gone, while folder "1" stays
            // because it holds the imported favorite.
            waitFor(() -> folders.check(context, "2") == CollectionManager.ERR_NOT_FOUND);
            assertEquals(0, folders.check(context, "1"));
            // The last book the sync side saw is the latest current book, 3.
            assertEquals(3, SyncPrefs.getLastBookId(context));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    /** Without an account nothing is sent: the sync does not start. */
    @Test
    public void localAccountDoesNotSync() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty info string leaves the app with no account.
        SettingDao.setInfo(context, "");
        UserManager.setUserInfo(null);
        SyncHelper.getInstance(context).connect(false, false);
        // One idle runs the work connect posted to the main looper.
        idle();
        assertTrue(CollectionManager.getInstance(context).needLogin());
        // With no account the sync call returns 0 at once, and nothing reaches a server.
        assertEquals(0, SyncHelper.getInstance(context).sync(IdGenerator.nextId(), SyncPrefs.SYNC_TYPES, "click_fav"));
    }

    /** What the library answers, collected on the main looper. */
    static class Folders extends CollectionCallback {
        boolean synced;
        /**
         * Starts at 1 so that a 0 from onResult is seen as an answer; synced marks that an answer
         * came.
         */
        int syncResult = 1;
        ArrayList<CollectionItem> items;
        /**
         * Starts at 1 as "no answer yet"; check waits for any other value, so an answer of 1 would
         * look like no answer and time out.
         */
        int checked = 1;

        @Override
        public void onResult(int queueId, int ret) {
            synced = true;
            syncResult = ret;
        }

        @Override
        public void onItemsLoaded(int queueId, int ret, HashMap<String, ArrayList<CollectionItem>> map) {
            // Keeps a copy of the first list in the map; an empty map would throw here because
            // next() has no element.
            items = new ArrayList<CollectionItem>(map.values().iterator().next());
        }

        @Override
        public void onFolderChecked(int queueId, int ret, int itemCount) {
            checked = ret;
        }

        ArrayList<CollectionItem> load(Context context, String bookId) {
            // Cleared first, so the wait below sees only the answer to this query.
            items = null;
            CollectionManager.getInstance(context).queryCollections(IdGenerator.nextId(), new DictationItem(bookId));
            waitFor(() -> items != null);
            return items;
        }

        /**
         * Returns the library's result code for the book's folder, 0 when it exists.
         */
        int check(Context context, String bookId) {
            checked = 1;
            CollectionManager.getInstance(context).checkFolder(IdGenerator.nextId(), new DictationItem(bookId));
            waitFor(() -> checked != 1);
            return checked;
        }
    }

    interface Condition {
        boolean met();
    }

    /**
     * Polls up to 10 seconds, idling the main looper and sleeping 10 ms between checks; an
     * interrupt returns without the final assertion.
     */
    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue("timed out", condition.met());
    }

    /**
     * Runs the tasks posted to the main looper that are due now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
