package com.kk.kkyuwen.activity;

import android.os.Message;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * 本地书籍信息读取后启动课文详情页面
 */
class BookSearchCallback implements BookDataManager.DataCallback {

    private final SearchActivity activity;
    private final KewenTextQuery.KewenRecord book;

    BookSearchCallback(SearchActivity activity, KewenTextQuery.KewenRecord book) {
        this.activity = activity;
        this.book = book;
    }

    @Override
    public void onResult(int taskId, Object data) {
        // This local book shadows the field of the same name; this.book is the search record.
        BookDao.Book book = (BookDao.Book)data;
        int position = 0;
        if (book != null) {
            // 根据课文名称定位课文位置
            for (Kewen kewen : book.catalog) {
                // If no title matches, position ends at the catalog size, one past the last index.
                // For example, 5 entries with no match give 5.
                if (kewen.mKewenName.equals(this.book.name)) {
                    break;
                }
                ++position;
            }
            Message msg = new Message();
            // The obj layout [record, book, position] must match case 4 of SearchMessageHandler.
            msg.obj = new Object[]{this.book, book, position};
            msg.what = 4;
            activity.getHandler().sendMessage(msg);
        } else {
            DebugUtils.throwIfDebuggableWithMessage(" My error:book is no valid。");
        }
    }
}
