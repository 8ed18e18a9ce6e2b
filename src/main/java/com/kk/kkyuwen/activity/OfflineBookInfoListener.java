/*
 * Volley success listener for book info. When the response carries data, it hands the book list to
 * the async dictionary database to be saved, and attaches an OfflineBookSaveCallback that runs
 * once the save ends.
 */
package com.kk.kkyuwen.activity;

import com.android.volley.Response;
import com.kk.kkyuwen.net.bean.BookInfoResp;
import com.kk.kkyuwen.provider.AsyncDictDatabase;

import java.util.List;

class OfflineBookInfoListener implements Response.Listener<BookInfoResp> {
    final OfflinePackageActivity activity;

    OfflineBookInfoListener(OfflinePackageActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(BookInfoResp response) {
        // A null response or null data is dropped without any feedback.
        if (response != null && response.getData() != null && response.getData() != null) {
            List<BookInfoResp.BookInfo> books = response.getData();
            AsyncDictDatabase.getInstance(OfflinePackageActivity.appContext).requestSaveBookInfos(1, OfflinePackageActivity.appContext, books, new OfflineBookSaveCallback(this));
        }
    }
}
