/*
 * Runs after the chosen book is saved. It logs the book and press ids, caches the selection as a
 * BookDao.Book through UserManager, then routes on the activity's fromSource and requestCode.
 * Depending on that pair it opens BookCatalogActivity or KewenPoemListActivity, or only hands the
 * book id back to the caller with a result code. Every branch finishes ConfigureBookActivity.
 */
package com.kk.kkyuwen.activity;

import android.app.Activity;
import android.content.Intent;

import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.util.UserManager;

class ConfigureBookFinishListener implements AsyncDatabase.Callback{

    final ConfigureBookActivity activity;

    ConfigureBookFinishListener(ConfigureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int type, Object cookie) {
        Analytics.onEventWithOne(activity, "current_book", "current_book_id",
                String.valueOf(activity.selectedBookId));
        Analytics.onEventWithOne(activity, "current_book", "current_press_id",
                String.valueOf(activity.publisherType));
        
        // The cached record takes all four selections from the activity, so selectedBookId,
        // selectedGradeId, publisherType and selectedTerm must already be set when this callback
        // runs.
        BookDao.Book current_book = new BookDao.Book();
        current_book.bookId = activity.selectedBookId;
        current_book.gradeId = activity.selectedGradeId;
        current_book.pressId = activity.publisherType;
        current_book.term = activity.selectedTerm;
        
        UserManager.setDbCache(current_book);
        
        // the main screen's record tab (from 5) asks with 203 like the home page does
        if (activity.fromSource == 2 || activity.fromSource == 5) {
            Intent intent = new Intent(activity, BookCatalogActivity.class);
            intent.putExtra("book_Id", activity.selectedBookId);
            // Request 201 opens the poem list instead: the catalog intent built above is dropped,
            // and the poem-list intent is also returned as the result.
            if (activity.requestCode == 201) {
                Intent intent1 = new Intent(activity, KewenPoemListActivity.class);
                intent1.putExtra("param_book_id", activity.selectedBookId);
                activity.startActivity(intent1);
                activity.setResult(Activity.RESULT_OK, intent1);
                activity.finish();
                return;
            }
            if (activity.requestCode == 202) {
                // Request 202 launches the catalog with param_from 1. Any other code except 201
                // and 203 launches it without that extra.
                intent.putExtra("param_from", 1);
            }else if (activity.requestCode == 203) {
                Intent intent1 = new Intent();
                intent1.putExtra("param_book_id", activity.selectedBookId);
                activity.setResult(Activity.RESULT_OK, intent1);
                activity.finish();
                return;
            }
            intent.putExtra("param_press_id", activity.publisherType);
            intent.putExtra("param_grade_id", activity.selectedGradeId);
            activity.startActivity(intent);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }else if (activity.fromSource == 1) {
            Intent intent = new Intent();
            intent.putExtra("param_book_id", activity.selectedBookId);
            // Source 1 only reports back, using result code 200 rather than RESULT_OK.
            activity.setResult(200, intent);
            activity.finish();
        }else if (activity.fromSource == 4) {
            // Source 4 always sets param_from 1 and, unlike sources 2 and 5, passes no grade id.
            Intent intent = new Intent(activity, BookCatalogActivity.class);
            intent.putExtra("book_Id", activity.selectedBookId);
            intent.putExtra("param_from", 1);
            intent.putExtra("param_press_id", activity.publisherType);
            activity.startActivity(intent);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }else if (activity.fromSource == 3) {
            Intent intent = new Intent();
            intent.putExtra("param_book_id", activity.selectedBookId);
            // Source 3 reports back with result code 202 and opens nothing.
            activity.setResult(202, intent);
            activity.finish();
        }else {
            // Any other source opens the catalog without param_from or a grade id, and finishes
            // without setting a result.
            Intent intent = new Intent(activity, BookCatalogActivity.class);
            intent.putExtra("book_Id", activity.selectedBookId);
            intent.putExtra("param_press_id", activity.publisherType);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
