/*
 * Receives the result of the book-detail query started by HomeFragment.loadBook. A valid book is
 * cached through UserManager and stored on the fragment, and its non-null catalog entries are
 * copied into kewenList. A message is then posted to the fragment's handler, which opens the
 * catalog. An invalid book posts MSG_LOAD_FAILED instead, and the handler turns that into a retry.
 */
package com.kk.kkyuwen.view;

import android.os.Message;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.util.ArrayList;

/**
 * 教材加载完成后保存当前教材并通知 HomeFragment 打开目录，无效时请求重新加载
 */
class BookLoadCallback implements BookDataManager.DataCallback {
    final HomeFragment home;
    /**
     * Captured when the query starts, so a later loadBook call cannot change which message this
     * result posts.
     */
    final int requestMode;

    BookLoadCallback(HomeFragment fragment, int requestMode) {
        this.home = fragment;
        this.requestMode = requestMode;
    }

    @Override
    public void onResult(int i, Object o) {
        // 11000 is the request id that loadBook passes to queryBookDetail; any other id only
        // reaches the debug check.
        if (11000 == i) {
            Message msg = new Message();
            BookDao.Book book = (BookDao.Book) o;
            // An invalid book is neither stored on the fragment nor cached, so currentBook still
            // holds the book used for the query when the retry reads its bookId.
            if (!book.isValid()) {
                msg.what = HomeFragment.MSG_LOAD_FAILED;
                home.getMessageHandler().sendMessage(msg);
                return;
            }
            home.currentBook = book;

            UserManager.setDbCache(home.currentBook);

            int catalogCount = home.currentBook.catalog.size();
            // A null is appended to the shared catalog and then skipped by the loop below, so
            // kewenList holds only real lessons; the catalog itself grows by one null on each
            // successful load.
            home.currentBook.catalog.add(null);
            home.kewenList = new ArrayList<Kewen>();
            for (int j = 0; j < home.currentBook.catalog.size(); j++) {
                Kewen mKewen = home.currentBook.catalog.get(j);
                if (null == mKewen) {
                    continue;
                }
                home.kewenList.add(home.currentBook.catalog.get(j));
            }
            msg.what = HomeFragment.MSG_LOAD_SUCCESS;
            // loadBook(MODE_READ) passes 1, which equals FROM_SEARCH, so the listen button ends up
            // posting MSG_LOAD_READ.
            if (requestMode == HomeFragment.FROM_SEARCH) {
                msg.what = HomeFragment.MSG_LOAD_READ;
            }
            home.getMessageHandler().sendMessage(msg);
        } else {
            DebugUtils.throwIfDebuggableWithMessage(" My error:book is no valid。");
        }
    }
}
