package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

/**
 * 等待同步状态变为非零后通知页面
 */
class BookCatalogWaitRunnable implements Runnable {

    private final BookCatalogActivity activity;

    BookCatalogWaitRunnable(BookCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This blocks its thread until another thread makes syncStatus non-zero, then posts message
        // 100. It must not run on the main thread.
        do {
            AppUtils.sleep(100);
        } while (UserManager.syncStatus == 0);

        activity.handler.sendEmptyMessage(100);
    }
}
