package com.kk.kkyuwen.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.net.bean.KewenSearchResp;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求结果后设置结果显示
 */
class SearchResponseListener implements Response.Listener<KewenSearchResp> {

    private final SearchActivity activity;

    SearchResponseListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(KewenSearchResp response) {
        int statusCode = response.getStatus();
        if (statusCode == 200) {
            List<KewenTextQuery.KewenRecord> records = new ArrayList<>();
            List<KewenSearchResp.SearchResult> searchResults = response.getData();
            if (searchResults != null) {
                for (KewenSearchResp.SearchResult result: searchResults) {
                    // Invalid results are dropped before ranking.
                    if (result.isValid()) {
                        records.add(result.toKewenInfo());
                    }
                }

                List<KewenTextQuery.KewenRecord> thisRecords = new ArrayList<>();
                List<KewenTextQuery.KewenRecord> thatRecords = new ArrayList<>();
                List<KewenTextQuery.KewenRecord> otherRecords = new ArrayList<>();
                // Records go into three groups, each keeping server order: those with the same
                // bookId as currentBookId, then those whose author contains the keyword, then the
                // rest.
                for (KewenTextQuery.KewenRecord record: records) {
                    // 本书优先
                    if (record.bookId == activity.currentBookId) {
                        thisRecords.add(record);
                    } else {
                        // 作者含关键字次之，其他插在最后
                        if (record.author.contains(activity.keyword)) {
                            thatRecords.add(record);
                        } else {
                            otherRecords.add(record);
                        }
                    }
                }

                // The existing results list is refilled in place rather than replaced. Nothing is
                // written if it is null.
                if (activity.results != null) {
                    activity.results.clear();
                    activity.results.addAll(thisRecords);
                    activity.results.addAll(thatRecords);
                    activity.results.addAll(otherRecords);
                }
                thisRecords.clear();
                otherRecords.clear();
                thatRecords.clear();
            }
            Message msg = new Message();
            // Message 3 shows results. Message 6 is sent when no record survived, including when
            // data was null.
            if (records.size() != 0) {
                msg.what = 3;
            } else {
                msg.what = 6;
            }
            activity.getHandler().sendMessage(msg);
        } else {
            // A non-200 status is only logged. A toast appears only in debuggable builds.
            Log.e(SearchActivity.TAG, "onResponse: request failed code: " + statusCode);
            if (DebugUtils.isDebuggable()) {
                Toast.makeText(activity.context, "request failed code: " + statusCode, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
