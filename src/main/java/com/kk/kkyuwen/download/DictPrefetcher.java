package com.kk.kkyuwen.download;

import android.content.Context;

import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.provider.DownloadBookInfoTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.UserManager;

/**
 * Auto-download: once the server's book versions are stored, a downloaded package of the current
 * book that has a newer version is fetched again in the background, on Wi-Fi with the setting on.
 */
public class DictPrefetcher {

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
