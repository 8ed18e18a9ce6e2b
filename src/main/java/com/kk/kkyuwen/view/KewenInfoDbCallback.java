package com.kk.kkyuwen.view;

import android.os.Message;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;

/**
 * Handles the lesson query result (what 12018). Caches the record only when it is non-null with a
 * positive id, then counts it; otherwise the owner tries the book, then the server.
 */
class KewenInfoDbCallback implements BookDataManager.DataCallback {

    final FoundContentFragment owner;
    final int kewenId;

    KewenInfoDbCallback(FoundContentFragment owner, int kewenId) {
        this.owner = owner;
        this.kewenId = kewenId;
    }

    @Override
    public void onResult(int what, Object data) {
        switch (what) {
            case 12018:
                KewenTextQuery.KewenRecord record = (KewenTextQuery.KewenRecord) data;
                Message message = new Message();
                if (record != null && record.id > 0) {
                    owner.kewenCache.put(String.valueOf(kewenId), record);
                    message.what = 4;
                    // notify only once every voice record has been resolved
                    FoundContentFragment.recordIndex++;
                    // Uses the same shared static counter as the other two resolvers. The count
                    // that reaches voiceRecords.size() sends what 4.
                    if (FoundContentFragment.recordIndex == owner.voiceRecords.size()) {
                        owner.getUiHandler().sendMessage(message);
                    }
                } else {
                    owner.lessonMissed(kewenId, 1);
                }
                break;
        }
    }
}
