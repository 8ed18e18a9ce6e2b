/*
 * Database callback for BookCatalogActivity's handler. On a true result it logs the current book
 * and press ids and queries the cached book's detail with token 11000 into a
 * BookCatalogDataCallback. It then sends a local broadcast that carries the splash start-study
 * result. A false result does nothing.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.util.UserManager;

class SplashStudyResultListener implements AsyncDatabase.Callback {

    private final BookCatalogActivity.CatalogHandler parent;

    SplashStudyResultListener(BookCatalogActivity.CatalogHandler catalogHandler) {
        this.parent = catalogHandler;
    }

    @Override
    public void onResult(int token, Object cookie) {
        // The cookie must be a Boolean: null fails on unboxing, and any other type fails on the
        // cast.
        boolean result = (Boolean) cookie;

        if (result) {
            Analytics.onEventWithOne(parent.activity, "current_book", "current_book_id",
                    String.valueOf(parent.activity.bookId));
            Analytics.onEventWithOne(parent.activity, "current_book", "current_press_id",
                    String.valueOf(parent.activity.pressId));
            DataManager.getInstance().queryBookDetail(11000, parent.activity,
                    UserManager.getDbCache(parent.activity), 191L,
                    new BookCatalogDataCallback(parent.activity));
            Intent intent = new Intent("com.kk.kkyuwen.action.broadcast_splash_already_start_study_result");
            intent.putExtra("splash_already_start_study_result", true);
            LocalBroadcastManager.getInstance(parent.activity).sendBroadcast(intent);
        }
    }
}
