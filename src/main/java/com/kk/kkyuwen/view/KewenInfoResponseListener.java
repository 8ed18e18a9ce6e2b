package com.kk.kkyuwen.view;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

class KewenInfoResponseListener implements Response.Listener<KewenInfoResp>{

    final FoundContentFragment owner;
    final int kewenId;

    KewenInfoResponseListener(FoundContentFragment owner, int kewenId) {
        this.owner = owner;
        this.kewenId = kewenId;
    }

    /**
     * resp must be non-null. On status 200 its data must be non-null too, because getData() is
     * called without a check.
     */
    @Override
    public void onResponse(KewenInfoResp resp) {
        if (resp.getStatus() == 200) {
            Kewen kewen = resp.getData().toKewen();
            KewenTextQuery.KewenRecord record = new KewenTextQuery.KewenRecord();
            if (kewen != null) {
                record.bookId = kewen.mBookId;
                record.id = kewen.mKewenId;
                record.name = kewen.mKewenName;
                record.lessionLabel = kewen.mKewenNumber;
                record.unit = kewen.mUnitName;
                record.unitNumber = kewen.mUnitNumber;
            }
            Message message = new Message();
            // Caches only a positive id and counts it in the shared static recordIndex; the count
            // that reaches voiceRecords.size() sends what 4. A lesson not found is counted too.
            if (record != null && record.id > 0) {
                owner.kewenCache.put(String.valueOf(kewenId), record);
                message.what = 4;
                // notify only once every voice record has been resolved
                FoundContentFragment.recordIndex++;
                if (FoundContentFragment.recordIndex == owner.voiceRecords.size()) {
                    owner.getUiHandler().sendMessage(message);
                }
            } else {
                owner.lessonMissed(kewenId, 3);
            }
        } else {
            // For a non-200 status nothing is cached; the lesson is counted as done. The status
            // is logged, and shown as a toast only in debuggable builds.
            owner.lessonMissed(kewenId, 3);
            Log.e("FoundContentFragment", "onResponse: request failed code: " + resp.getStatus());
            if (DebugUtils.isDebuggable()) {
                Toast.makeText(owner.context, "request failed code: " + resp.getStatus(), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
