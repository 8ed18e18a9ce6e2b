package com.kk.kkyuwen.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.provider.DownloadBookInfoTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.UserManager;

import org.json.JSONObject;

/**
 * Auto-download: once the server's book versions are stored, a downloaded package of the current
 * book that has a newer version is fetched again in the background, on Wi-Fi with the setting on.
 * The function packages are checked once a day from the app's start.
 */
public class DictPrefetcher {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Once a day ("daily_things"/"time"; turning auto-download on zeroes it): each downloaded
     * function package learns the server's version, so the download screen offers the upgrade, and
     * with auto-download on Wi-Fi a newer one downloads in the background.
     */
    public static void checkDaily(Context context) {
        final Context appContext = context.getApplicationContext();
        final SharedPreferences daily = appContext.getSharedPreferences("daily_things",
                Context.MODE_PRIVATE);
        if (System.currentTimeMillis() - daily.getLong("time", 0) < DAY_MILLIS) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                for (String name : new String[]{"movie", "detail_yuwen", "voice"}) {
                    if (!DownloadHelper.isDictFilePresent(name) || DownloadHelper.isDownloading(name)) {
                        continue;
                    }
                    try {
                        DownloadHelper.Task.saveInfo(appContext, name, new JSONObject(DownloadHelper
                                .readText(DownloadHelper.INFO_URL + name)).getJSONObject("data"));
                    } catch (Exception e) {
                        continue; // asked again at the next start
                    }
                    daily.edit().putLong("time", System.currentTimeMillis()).apply();
                    if (SettingDao.isAutoDownload(appContext) && NetworkStateChecker.isWifi(appContext)
                            && DownloadHelper.hasNewVersion(appContext, name)) {
                        DownloadHelper.download(appContext, name, true);
                    }
                }
            }
        }.start();
    }

    public static void prefetch(Context context) {
        if (context == null || !SettingDao.isAutoDownload(context)
                || !NetworkStateChecker.isWifi(context)) {
            return;
        }
        BookDao.Book book = UserManager.getDbCache(context);
        if (book == null) {
            return;
        }
        String bookKey = "book" + AppUtils.getBookKey(context, book);
        if (DownloadHelper.isDictFilePresent(bookKey)
                && DownloadBookInfoTable.queryByBookId(context, book.bookId, 2,
                DownloadHelper.getLocalVersion(bookKey)) != null) {
            DownloadHelper.download(context, bookKey, true);
        }
    }
}
