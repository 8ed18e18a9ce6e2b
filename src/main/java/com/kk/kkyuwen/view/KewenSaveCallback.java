/*
 * Finishes a kewen lookup started by KewenInfoListener. When the book detail arrives, it copies
 * the grade, term and press ids onto the pending KewenRecord. If the record has a positive id that
 * matches the requested one, it caches the record in the fragment's kewenInfoCache and refreshes
 * the list adapter.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;

class KewenSaveCallback implements BookDataManager.DataCallback {

    final KewenInfoListener listener;
    final KewenTextQuery.KewenRecord kewen;

    KewenSaveCallback(KewenInfoListener listener, KewenTextQuery.KewenRecord kewen) {
        this.listener = listener;
        this.kewen = kewen;
    }

    @Override
    public void onResult(int type, Object arg) {
        switch (type) {
            // Only type 11000 is acted on. A null book still lets the record be cached, just
            // without grade, term and press.
            case 11000:
                final BookDao.Book book = (BookDao.Book) arg;
                if (book != null && kewen != null) {
                    kewen.gradeId = book.gradeId;
                    kewen.term = book.term;
                    kewen.pressId = book.pressId;
                }
                if (kewen != null && kewen.id > 0) {
                    if (listener.kewenId == kewen.id) {
                        listener.outer.kewenInfoCache.put(kewen.id, kewen);
                    } else {
                        listener.outer.requestingKewenIds.remove(listener.kewenId);
                    }
                    if (listener.outer.adapter != null) {
                        listener.outer.adapter.notifyDataSetChanged();
                    }
                }
        }
    }
}
