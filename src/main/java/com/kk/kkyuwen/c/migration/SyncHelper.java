/*
 * Drives syncing of the "dictation" and "news" collections through CollectionManager as a
 * process-wide singleton. When the manager reports a start, SyncHelperCallback calls
 * addMyNewsItem, which adds the news folder and runs DataMigrator before initSync. initSync
 * watches the settings provider for book changes and runs an "init" sync. A successful sync clears
 * the add-favorite flag and arms a two-hour main-thread message. An added item sets the flag, and
 * autoSync syncs again only if the flag is still set when the message fires.
 */
package com.kk.kkyuwen.c.migration;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kk.sync.collection.CollectionListener;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.provider.DictProvider;
import com.kk.kkyuwen.provider.SettingDao;

import java.util.List;

public class SyncHelper implements DataMigrator.MigrationListener {
    private static final String APP_NAME = "kkyuwen100";
    private static final String APP_KEY = "YOUR_APP_KEY";
    public static final String TAG = "kkyuwen100.kksync";
    private static final int MSG_AUTO_SYNC = 100;
    /**
     * 2 h is 7,200,000 ms between auto syncs. 12 h is 43,200,000 ms, the least gap allowed between
     * two logged-in init syncs.
     */
    private static final long AUTO_SYNC_INTERVAL = 2 * 60 * 60 * 1000;
    private static final long INIT_SYNC_MIN_INTERVAL = 12 * 60 * 60 * 1000;

    private static SyncHelper sInstance = null;

    /**
     * Queue ids tie CollectionManager callbacks back to the request that caused them.
     * SyncHelperCallback compares results against these fields, so each must be set before its
     * request is issued.
     */
    int autoSyncQueueId = 0;
    int emptyFolderQueueId = 0;
    private int newFolderQueueId = 0;
    int removeFolderQueueId = 0;
    Context context = null;
    private CollectionListener syncListener = null;
    private boolean loggedIn = false;
    Handler handler;
    /**
     * Folder of the previous book, kept between checkBookChange and the matching onFolderChecked
     * callback so that the callback knows what to remove.
     */
    DictationItem staleFolder;
    private SyncObserver settingObserver = null;

    public static SyncHelper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new SyncHelper(context);
        }
        return sInstance;
    }

    private SyncHelper(Context context) {
        this.context = context.getApplicationContext();
        initialize();
    }

    private void initialize() {
        // queue ids derived from this instance so callbacks can be matched to their requests
        int queueId = hashCode();
        this.emptyFolderQueueId = queueId + 0;
        this.newFolderQueueId = queueId + 1;
        this.removeFolderQueueId = queueId + 2;

        this.syncListener = new SyncHelperCallback(this);

        CollectionManager.getInstance(context).registerFactory(new ItemFactory());
        CollectionManager.getInstance(context).registerListener(this.syncListener);

        // The main looper runs the auto-sync messages. SyncObserver is given this handler, so its
        // onChange is delivered on the main thread too.
        handler = new Handler(Looper.getMainLooper(), new SyncMessageHandler(this));
    }

    private String getSid() {
        String uid = null;
        if (null != UserManager.getUserInfo()) {
            uid = UserManager.getUserInfo().getUid();
        }
        return TextUtils.isEmpty(uid) ? "_local" : uid;
    }

    public boolean isConnected() {
        return CollectionManager.getInstance(context).isSidChanged(getSid());
    }

    /**
     * When the sid differs from the manager's current one, the stored book id is reset to 0, so
     * the next registerObserver runs checkBookChange for the new account.
     */
    public void connect(boolean forceLogout, boolean loggedIn) {
        this.loggedIn = loggedIn;

        String curSid = getSid();
        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "SyncHelper: disconnect: " + CollectionManager.getInstance(context).getCurrentSid()
                    + " connect to: " + curSid);
        }

        if (CollectionManager.getInstance(context).isSidChanged(curSid)) {
            SyncPrefs.saveLastBookId(context, 0);
        }
        CollectionManager mgr = CollectionManager.getInstance(context);
        if (null != mgr) {
            mgr.connect(curSid, APP_NAME, APP_KEY, forceLogout);
        }
    }

    /**
     * Returns 0 without syncing when sync is disabled for the channel, when there is no network,
     * or when a logged-in init sync comes less than 12 h after the last one. For example, a 5 h
     * gap (18,000,000 ms) is skipped, while -1 (no init sync recorded) goes ahead. Otherwise it
     * returns CollectionManager.sync's result, and only a positive result counts as success.
     */
    public int sync(int queueId, List<String> types, String typeName) {
        int ret = 0;

        if (!AppUtils.isSyncEnabled(context)) {
            Log.i(TAG, "channel: " + AppUtils.getChannel(context) + " is disable sync now, ignore it ... ");
        } else if (!NetworkStateChecker.isNetworkConnected(context)) {
            Log.i(TAG, "no net connect, ignore sync ... ");
        } else {
            final boolean isAutoSyncByInit = TextUtils.equals("init", typeName);
            if (isAutoSyncByInit && this.loggedIn) {
                long elapsed = SyncPrefs.getInitElapsed(context);
                if (-1 != elapsed && elapsed < INIT_SYNC_MIN_INTERVAL) {
                    Log.i(TAG, "auto sync by init interval is too short, ignore this time ...");
                    return ret;
                }
            }

            // An init sync while not logged in is reported and timed under "login".
            // isAutoSyncByInit stays true, so the init timestamp is still saved below.
            if (isAutoSyncByInit && !this.loggedIn) {
                typeName = "login";
            }

            ret = CollectionManager.getInstance(context).sync(queueId, types);
            if (ret > 0) {
                SyncPrefs.clearAddFavFlag(context);
                scheduleAutoSync();

                Analytics.onEventWithOne(context, "post_sync", "type", typeName);

                // Logs the minutes since the last successful sync of this type, capped at 120,
                // then stamps the current time for that type.
                String key = SyncPrefs.intervalKeyFor(typeName);
                long elapsed = SyncPrefs.getElapsed(context, key);
                if (-1 != elapsed) {
                    String interval = SyncPrefs.formatMinutes(elapsed);
                    Log.d(TAG, "type: " + key + ", interval: " + interval);
                    Analytics.onEventWithOne(context, "post_sync", key, interval);
                }
                SyncPrefs.saveSyncTime(context, key);
                if (isAutoSyncByInit) {
                    SyncPrefs.saveInitSyncTime(context);
                }
            }
        }

        return ret;
    }

    /**
     * Runs when the two-hour message fires. A favorite added since the last successful sync
     * triggers an "auto" sync, which reschedules on success. Otherwise the timer is not rearmed,
     * and auto syncing stops until onItemAdded schedules it again.
     */
    final void autoSync() {
        if (SyncPrefs.hasAddFavFlag(context)) {
            if (DebugUtils.isDebuggable()) {
                Log.d(TAG, "has benn add favorite, auto sync ... ");
            }
            this.autoSyncQueueId = IdGenerator.nextId();
            sync(autoSyncQueueId, SyncPrefs.SYNC_TYPES, "auto");
        } else {
            if (DebugUtils.isDebuggable()) {
                Log.d(TAG, "noting add, remove auto sync task ... ");
            }
            cancelAutoSync();
        }
    }

    final void scheduleAutoSync() {
        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "setup auto sync task ... ");
        }

        // Removing first keeps at most one pending message, so each call restarts the two-hour
        // wait.
        handler.removeMessages(SyncHelper.MSG_AUTO_SYNC);
        handler.sendEmptyMessageDelayed(SyncHelper.MSG_AUTO_SYNC, AUTO_SYNC_INTERVAL);
    }

    private void cancelAutoSync() {
        handler.removeMessages(SyncHelper.MSG_AUTO_SYNC);
    }

    @Override
    public void onMigrationFinished() {
        this.initSync();
    }

    /**
     * If the name resource cannot be read, the folder is named "my_news". When startMigration
     * returns false, initSync runs at once; otherwise it runs later from onMigrationFinished.
     */
    final void addMyNewsItem() {
        String title = "my_news";

        try {
            title = context.getResources().getString(R.string.sync_my_news_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NewsItem news = new NewsItem("my_news");
        news.name = title;
        news.time = System.currentTimeMillis();
        CollectionManager.getInstance(context).addFolder(IdGenerator.nextId(), news);

        if (!DataMigrator.getInstance(context).startMigration(this)) {
            initSync();
        }
    }

    private void initSync() {
        this.registerObserver();

        this.autoSyncQueueId = IdGenerator.nextId();
        sync(this.autoSyncQueueId, SyncPrefs.SYNC_TYPES, "init");
    }

    /**
     * settingObserver is set only after registration succeeds, so a failed registration is tried
     * again on the next call, and a successful one is not repeated.
     */
    private void registerObserver() {
        if (SyncPrefs.getLastBookId(context) <= 0) {
            checkBookChange();
        }

        ContentResolver resolver = this.context.getContentResolver();
        if (null != resolver && null == settingObserver) {
            SyncObserver observer = new SyncObserver(this, handler);
            try {
                resolver.registerContentObserver(DictProvider.SETTING_URI, true, observer);
                settingObserver = observer;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, going from book 3 to book 5 stores 5, checks folder "3" under
     * emptyFolderQueueId and adds folder "5" under newFolderQueueId. onFolderChecked then removes
     * "3" if it holds no items. On first run the stored id is 0, so folder "0" is the one checked.
     */
    final void checkBookChange() {
        if (null == UserManager.getUserInfo()) {
            connect(false, false);
        }

        int lastBookId = SyncPrefs.getLastBookId(this.context);
        int curBookId = SettingDao.getCurrentBookId(this.context);

        if (lastBookId != curBookId) {
            SyncPrefs.saveLastBookId(this.context, curBookId);
            if (DebugUtils.isDebuggable()) {
                Log.d(TAG, "current book from: " + lastBookId + " change to: " + curBookId + ", check dictation folder ... ");
            }
            this.staleFolder = new DictationItem("" + lastBookId);
            DictationItem folder = new DictationItem("" + curBookId);

            CollectionManager.getInstance(context).checkFolder(emptyFolderQueueId, staleFolder);
            CollectionManager.getInstance(context).addFolder(newFolderQueueId, folder);
        }
    }

}
