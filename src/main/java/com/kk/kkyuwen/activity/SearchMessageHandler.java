package com.kk.kkyuwen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * 搜索结果消息处理器
 */
@SuppressLint("HandlerLeak")
class SearchMessageHandler extends Handler {

    private final SearchActivity activity;

    SearchMessageHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Case 1 does nothing. Unknown codes throw only in debuggable builds.
        switch (msg.what) {
            case 1:
                break;
            case 2: // 重新请求
                // repeat request
                Message msg2 = new Message();
                msg2.what = 5;
                activity.getHandler().sendMessage(msg2);
                break;
            case 3: // 显示搜索结果
                activity.emptyView.setVisibility(View.GONE);
                activity.resultAdapter.notifyDataSetChanged();
                break;
            case 5:
                // 重试请求
                activity.requestSearch(activity.keyword, activity.resultState);
                break;
            case 4:
                // 打开课文
                Object[] objs = (Object[])msg.obj;
                KewenTextQuery.KewenRecord record = (KewenTextQuery.KewenRecord) objs[0];
                BookDao.Book book = (BookDao.Book)objs[1];
                int index = (int)objs[2];
                Intent intent = new Intent(activity.context, KewenInfoActivity.class);
                intent.putParcelableArrayListExtra("kewen_list",  book.catalog);
                // index can equal the catalog size when no title matched.
                intent.putExtra("kewen_list_index",  index);
                intent.putExtra("param_press_id", record.pressId);
                intent.putExtra("param_grade_id", record.gradeId);
                activity.startActivity(intent);
                break;
            case 6: // 没有搜索结果
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.resultAdapter.notifyDataSetChanged();
                break;
            default:
                DebugUtils.throwIfDebuggable();
        }
    }
}
