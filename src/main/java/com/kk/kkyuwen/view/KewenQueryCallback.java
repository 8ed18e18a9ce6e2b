/*
 * Receives a BookDataManager query result for a FindContentFragment and turns the book's catalog
 * entry for kewenId into a KewenTextQuery.KewenRecord. The record is cached in owner.kewenCache
 * under its id, and the owner's adapter is told to redraw so list rows can show the lesson's
 * details.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;

class KewenQueryCallback implements BookDataManager.DataCallback {
    final FindContentFragment owner;
    final int kewenId;

    KewenQueryCallback(FindContentFragment owner, int kewenId) {
        this.owner = owner;
        this.kewenId = kewenId;
    }

    @Override
    public void onResult(int query, Object result) {
        // Only query 11004 is handled; any other query code, and a null book, are ignored.
        switch (query) {
            case 11004:
                BookDao.Book book = (BookDao.Book) result;
                if (book != null) {
                    // Every catalog entry whose id equals kewenId is converted, so a duplicate
                    // entry overwrites the cached record and triggers another redraw. Lesson
                    // fields come from the entry, while grade, term and press come from the book.
                    for (Kewen k : book.catalog) {
                        if (k.mKewenId == kewenId) {
                            KewenTextQuery.KewenRecord record = new KewenTextQuery.KewenRecord();
                            record.bookId = k.mBookId;
                            record.id = k.mKewenId;
                            record.name = k.mKewenName;
                            record.lessionLabel = k.mKewenNumber;
                            record.unit = k.mUnitName;
                            record.unitNumber = k.mUnitNumber;
                            record.gradeId = book.gradeId;
                            record.term = book.term;
                            record.pressId = book.pressId;
                            // Ids of zero or less are neither cached nor redrawn.
                            if (record.id > 0) {
                                if (kewenId == record.id) {
                                    owner.kewenCache.put(record.id, record);
                                } else {
                                    owner.pageRecords.remove(kewenId);
                                }
                                if (owner.adapter != null) {
                                    owner.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
