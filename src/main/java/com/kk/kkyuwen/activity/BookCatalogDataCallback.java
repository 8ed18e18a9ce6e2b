/*
 * Receives the book loaded for the catalog screen. On result id 11000 it stores the book on the
 * activity and shows it; any other id only calls the debug-build check with a message.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.util.DebugUtils;

class BookCatalogDataCallback implements BookDataManager.DataCallback {final BookCatalogActivity activity;
    BookCatalogDataCallback(BookCatalogActivity activity){this.activity = activity;}
    @Override
    public void onResult(int resultId, Object resultData) {
        if(11000 == resultId) {
            // The field is set before showBookInfo, so the activity holds the same book that is
            // shown.
            activity.book = (BookDao.Book) resultData;
            activity.showBookInfo(activity.book);
        } else {
            DebugUtils.throwIfDebuggableWithMessage(" My error:book is no valid。");
        }
    }
}
