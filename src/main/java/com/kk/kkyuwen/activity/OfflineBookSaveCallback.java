/*
 * Runs after the book-info save finishes. Whatever the what code or result, it refreshes the
 * listener's activity's book list and then starts dictionary prefetching with the static app
 * context.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.download.DictPrefetcher;
import com.kk.kkyuwen.provider.AsyncDatabase;

class OfflineBookSaveCallback implements AsyncDatabase.Callback {
    final OfflineBookInfoListener listener;

    OfflineBookSaveCallback(OfflineBookInfoListener listener) {
        this.listener = listener;
    }

    @Override public void onResult(int what, Object result) {
        listener.activity.showBooks();
        DictPrefetcher.prefetch(OfflinePackageActivity.appContext);
    }
}
