/*
 * Volley response for the voice record list. On status 200 it rebuilds activity.keywords from the
 * kewen names of the records and refreshes keywordAdapter if there is one. Status -305 shows the
 * forced logout dialog, and other statuses change nothing.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.net.bean.ReleaseRecordResp;
import com.kk.kkyuwen.net.bean.VoiceRecordResp;
import com.kk.kkyuwen.util.AppUtils;

import java.util.List;

// Record response: collect the distinct kewen names as keywords and refresh.
class FindSearchRecordListener implements Response.Listener<ReleaseRecordResp> {
    final FindSearchActivity activity;

    FindSearchRecordListener(FindSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ReleaseRecordResp response) {
        int status = response.getStatus();
        if (status == 200) {
            List<VoiceRecordResp> data = response.getData();
            // keywords is cleared only on success, so a failed response keeps the old list.
            activity.keywords.clear();
            for (VoiceRecordResp voice : data) {
                KewenTextQuery.KewenRecord record = activity.findKewen(voice.getKewen());
                // Records that findKewen cannot resolve, empty names and duplicates are skipped;
                // e.g. three records for the same kewen add its name once, in first-seen order.
                if (record != null && !TextUtils.isEmpty(record.name) && !activity.keywords.contains(record.name)) {
                    activity.keywords.add(record.name);
                }
            }
            // The adapter may not exist yet; in that case only the list is updated.
            if (activity.keywordAdapter != null) {
                activity.keywordAdapter.notifyDataSetChanged();
            }
        } else if (status == -305) {
            AppUtils.showForcedLogoutDialog((Context) activity);
        }
    }
}
