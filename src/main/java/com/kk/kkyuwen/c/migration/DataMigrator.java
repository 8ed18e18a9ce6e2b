/*
 * Moves locally stored favorite words into CollectionManager's collection structure, once per
 * install, using a worker thread. startMigration checks a SharedPreferences flag, starts a
 * HandlerThread, and posts a message that MigrateCallback turns into runMigration on that thread.
 * runMigration groups the words by book, imports them under a new task id, and then stops the
 * worker. The import result arrives through MigrationCallback, which sets the flag only on
 * success, clears pending data, and posts a cleanup message to uiHandler, where SyncCallback
 * unregisters the listener.
 */
package com.kk.kkyuwen.c.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.kk.sync.collection.CollectionListener;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;
import com.kk.sync.collection.model.CollectionBean;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.provider.FavoriteWordDao;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used for migrate old local stored favorite words, into a new universal structure,
 * so that it can be synced to server, on a separate worker thread.
 */
public class DataMigrator {

    private static final String LOG_TAG = "kksync";

    private static DataMigrator instance = null;

    /**
     * Message codes. MigrateCallback and SyncCallback switch on the same numbers, 100 and 200,
     * written as literals.
     */
    private static final int MSG_MIGRATE = 100;

    private static final int MSG_CLEANUP = 200;

    private static final String MIGRATION_FLAG_KEY = "migration_flag";

    /**
     * Stored under MIGRATION_FLAG_KEY; any stored value of FLAG_DONE or more counts as migrated.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_DONE = 1;

    /**
     * The package-visible fields context, importCallback, uiHandler and taskId are read by the
     * callback classes.
     */
    Context context = null;

    CollectionListener importCallback = null;

    private Handler workHandler = null;
    Handler uiHandler = null;
    private HandlerThread workThread = null;

    /**
     * Id of the latest import; MigrationCallback ignores results carrying any other id.
     */
    int taskId = 0;

    /**
     * Maps each book entry to its words. Built by runMigration and emptied by clearPending once
     * the import reports back.
     */
    private Map<CollectionBean, List<CollectionItem>> pendingItems = null;

    private MigrationListener listener = null;

    interface MigrationListener {
        public void onMigrationFinished();
    }

    private DataMigrator(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static DataMigrator getInstance(Context context) {
        if (null == instance) {
            instance = new DataMigrator(context);
        }
        return instance;
    }

    private void ensureHandlers() {
        if (workHandler == null) {
            // hashCode in the thread name tells instances apart; priority 0 is the default thread
            // priority.
            workThread = new HandlerThread("kksync-thread" + hashCode(), 0);
            workThread.start();
            workHandler = new Handler(workThread.getLooper(), new MigrateCallback(this));
        }

        if (uiHandler == null) {
            // Bound to the looper of the thread calling startMigration, so cleanup runs there.
            // That thread must therefore have a looper, such as the main thread.
            uiHandler = new Handler(Looper.myLooper(), new SyncCallback(this));
        }
    }

    /**
     * Runs at the end of runMigration on the worker thread itself, and quit stops the looper once
     * the current message finishes. uiHandler is kept, because the import result can still arrive
     * and needs it for cleanup.
     */
    private void releaseHandlers() {
        if (workHandler != null) {
            workHandler.removeMessages(MSG_MIGRATE);
            workHandler = null;
        }

        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }

        listener = null;
    }

    /**
     * Runs on the worker thread. Reads the old words returned by queryWordsByBook for -1, groups
     * them into one DictationItem per book id, and starts the import. The listener is called after
     * importCollections returns, while success or failure is reported separately to
     * MigrationCallback.
     */
    final void runMigration() {
        if (DebugUtils.isDebuggable()) {
            Log.d(LOG_TAG, "dataMigration: start ... ");
        }
        pendingItems = new HashMap<CollectionBean, List<CollectionItem>>();

        List<FavoriteData.WordEntry> oldEntries = FavoriteWordDao.queryWordsByBook(context, -1);

        for (FavoriteData.WordEntry wordEntry : oldEntries) {
            if (null != wordEntry) {
                // The book id as a string serves as both the grouping key and each item's data;
                // for example, bookId 12 gives "12".
                String bookId = wordEntry.bookId + "";

                List<CollectionItem> items = null;

                // Linear search of existing entries, so words of the same book share one list; a
                // book seen for the first time gets a new entry and list.
                DictationItem entry = findEntry(bookId);
                if (entry == null) {
                    entry = new DictationItem(bookId);

                    items = new ArrayList<CollectionItem>();
                    pendingItems.put(entry, items);
                } else {
                    items = pendingItems.get(entry);
                }

                if (null != items) {
                    // The word becomes the item's id and the book id string its data, matching
                    // DictationWord.fromWordEntry.
                    DictationWord item = new DictationWord(wordEntry.word, bookId);

                    item.word = wordEntry.word;
                    item.pinyin = wordEntry.pinyin;
                    item.type = wordEntry.type;

                    item.bookId = wordEntry.bookId;
                    item.unitNo = wordEntry.unitNumber;
                    item.kewenId = wordEntry.kewenId;
                    item.unitName = wordEntry.unitName;
                    item.kewenNo = wordEntry.kewenNumber;
                    item.kewenName = wordEntry.kewenName;

                    item.time = wordEntry.time;
                    // Old entries with a time of 0 or less get the migration time instead.
                    if (item.time <= 0) {
                        item.time = System.currentTimeMillis();
                    }

                    items.add(item);
                }
            }
        }

        // The callback is registered before the import starts. taskId is set before the call
        // because MigrationCallback compares each result against it.
        registerCallback();
        taskId = IdGenerator.nextId();
        CollectionManager.getInstance(context).importCollections(taskId, pendingItems);

        if (DebugUtils.isDebuggable()) {
            Log.d(LOG_TAG, "dataMigration: done ... ");
        }
        if (null != listener) {
            listener.onMigrationFinished();
        }
        releaseHandlers();
    }

    private DictationItem findEntry(String id) {
        DictationItem result = null;
        for (Map.Entry<CollectionBean, List<CollectionItem>> e : pendingItems.entrySet()) {
            if (null != e.getKey()) {
                if (TextUtils.equals(id, e.getKey().getId())) {
                    result = (DictationItem) e.getKey();
                    break;
                }
            }
        }
        return result;
    }

    private void registerCallback() {
        importCallback = new MigrationCallback(this);
        CollectionManager.getInstance(context).registerListener(importCallback);
    }

    /**
     * Called after the import result arrives; it clears each word list and then the map.
     */
    final void clearPending() {
        if (pendingItems != null) {
            for (Map.Entry<CollectionBean, List<CollectionItem>> entry : pendingItems.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().clear();
                }
            }
            pendingItems.clear();
        }
    }

    /**
     * Returns true only when a migration message was posted, and false if already migrated or a
     * message is still queued.
     */
    public boolean startMigration(MigrationListener listener) {
        boolean result = false;
        if (!isMigrated()) {
            this.listener = listener;
            ensureHandlers();
            if (workHandler != null && !workHandler.hasMessages(MSG_MIGRATE)) {
                if (DebugUtils.isDebuggable()) {
                    Log.d(LOG_TAG, "dataMigration: post ... ");
                }
                workHandler.sendEmptyMessage(MSG_MIGRATE);
                result = true;
            }
        }
        return result;
    }

    /**
     * Example: with no stored flag the read gives FLAG_NONE, 0 >= 1 is false, so this returns not
     * migrated. If preferences are unavailable it answers true, which skips migration.
     */
    private boolean isMigrated() {
        boolean result = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != prefs) {
            result = prefs.getInt(MIGRATION_FLAG_KEY, FLAG_NONE) >= FLAG_DONE;
        }
        return result;
    }

    /**
     * commit writes synchronously, so the flag is stored before cleanup continues.
     */
    final void markMigrated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != prefs) {
            prefs.edit().putInt(MIGRATION_FLAG_KEY, FLAG_DONE).commit();
        }
    }
}
