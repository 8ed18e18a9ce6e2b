/*
 * Reacts to the fragment's load messages. The three success kinds open BookCatalogActivity with
 * kewenList, the book name, and the press and grade ids, and reads also get param_from 1. A
 * failure posts MSG_RETRY_LOAD back through the same handler. The retry then queries the book
 * again with the fragment itself as callback, so the answer arrives in HomeFragment.onResult.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.kk.kkyuwen.activity.BookCatalogActivity;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * 打开教材目录，或在教材无效时重新加载
 */
class HomeMessageHandler extends Handler {
    final HomeFragment home;

    HomeMessageHandler(HomeFragment fragment) {
        this.home = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HomeFragment.MSG_LOAD_SUCCESS:
            case HomeFragment.MSG_LOAD_POEM:
            case HomeFragment.MSG_LOAD_READ:
                Intent intent = new Intent(home.context,
                        BookCatalogActivity.class);
                intent.putParcelableArrayListExtra("book_catalog",
                        home.kewenList);
                intent.putExtra("book_name", AppUtils.getBookName(home.context , home.currentBook));
                if (msg.what == HomeFragment.MSG_LOAD_READ) {
                    intent.putExtra("param_from", 1);
                }
                intent.putExtra("param_press_id", home.currentBook.pressId);
                intent.putExtra("param_grade_id", home.currentBook.gradeId);
                home.context.startActivity(intent);
                break;
            case HomeFragment.MSG_LOAD_FAILED:
                // Posting instead of querying directly lets the retry run in a later pass of the
                // message loop.
                Message retryMsg=new Message();
                retryMsg.what=HomeFragment.MSG_RETRY_LOAD;
                home.getMessageHandler().sendMessage(retryMsg);
                break;
            case HomeFragment.MSG_RETRY_LOAD:
                // The retry uses a new Book that carries only the previous bookId, not the book
                // object that failed.
                BookDao.Book book=new BookDao.Book();
                book.bookId=home.currentBook.bookId;
                DataManager.getInstance().queryBookDetail(11000, home.context, book,
                        31L, home);
                break;
            default:
                DebugUtils.throwIfDebuggable();
        }
    }
}
