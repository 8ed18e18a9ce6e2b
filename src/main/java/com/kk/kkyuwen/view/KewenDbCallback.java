package com.kk.kkyuwen.view;

import android.os.Message;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;

/**
 * Handles the book load result (what 11004). Copies each catalog entry whose id equals kewenId
 * into a KewenRecord, caches it under String.valueOf(kewenId) and counts it toward recordIndex;
 * when the book holds no such lesson, the owner asks the server.
 */
class KewenDbCallback implements BookDataManager.DataCallback {

    final FoundContentFragment owner;
    final int kewenId;

    KewenDbCallback(FoundContentFragment owner, int kewenId) {
        this.owner = owner;
        this.kewenId = kewenId;
    }

    @Override
    public void onResult(int what, Object data) {
        switch (what) {
            // Other what codes are ignored.
            case 11004:
                BookDao.Book book = (BookDao.Book) data;
                if (book != null) {
                    // Every matching catalog entry is handled, so a repeated id counts more than
                    // once.
                    for (Kewen kewen : book.catalog) {
                        if (kewen.mKewenId == kewenId) {
                            KewenTextQuery.KewenRecord record = new KewenTextQuery.KewenRecord();
                            record.bookId = kewen.mBookId;
                            record.id = kewen.mKewenId;
                            record.name = kewen.mKewenName;
                            record.lessionLabel = kewen.mKewenNumber;
                            record.unit = kewen.mUnitName;
                            record.unitNumber = kewen.mUnitNumber;
                            Message message = new Message();
                            if (record.id > 0) {
                                owner.kewenCache.put(String.valueOf(kewenId), record);
                                message.what = 4;
                                // notify only once every voice record has been resolved
                                FoundContentFragment.recordIndex++;
                                // recordIndex is static and shared with KewenInfoDbCallback and
                                // KewenInfoResponseListener; the owner resets it for each batch
                                // and counts the lookups that fail.
                                if (FoundContentFragment.recordIndex == owner.voiceRecords.size()) {
                                    owner.getUiHandler().sendMessage(message);
                                }
                            }
                        }
                    }
                }
                if (!owner.kewenCache.containsKey(String.valueOf(kewenId))) {
                    owner.lessonMissed(kewenId, 2);
                }
                break;
        }
    }
}
