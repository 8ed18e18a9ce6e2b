/*
 * Finishes a book choice once an AsyncDatabase call returns, ignoring the call's id and result. It
 * logs the chosen book's bookId and pressId as two current_book analytics events, asks DataManager
 * for the book's detail, caches the book through UserManager, then returns to MainActivity and
 * finishes AllBookActivity.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;

import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.log.Analytics;

class AllBookSelectListener implements AsyncDatabase.Callback {
    final AllBookActivity activity;
    final Book bookInfo;

    AllBookSelectListener(AllBookActivity activity, Book bookInfo) {
        this.activity = activity;
        this.bookInfo = bookInfo;
    }

    @Override
    public void onResult(int callId, Object result) {
        Analytics.onEventWithOne(activity, "current_book", "current_book_id",
                String.valueOf(bookInfo.bookId));
        Analytics.onEventWithOne(activity, "current_book", "current_press_id",
                String.valueOf(bookInfo.pressId));

        DataManager.getInstance().queryBookDetail(11002, activity, bookInfo, 31L, null);
        UserManager.setDbCache(bookInfo);

        Intent intent = new Intent(activity, com.kk.kkyuwen.activity.MainActivity.class);
        // CLEAR_TOP brings back a MainActivity already in the task and closes the screens above
        // it, so pressing back does not reopen this book screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
