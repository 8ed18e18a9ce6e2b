/*
 * Handles the book query that MyReleaseKewenInfoListener starts for a single lesson record, keyed
 * by that record's bookId. It writes the record into the fragment's kewenCache under its id and
 * then refreshes the list adapter, so rows can show the lesson.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.db.BookDataManager.DataCallback;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;

/**
 * Second step after MyReleaseKewenInfoListener. It copies grade, term and press from the looked-up
 * book into the record, then caches it.
 */
class KewenInfoSaveCallback implements DataCallback {
	final MyReleaseKewenInfoListener owner;
	final KewenRecord kewenInfo;

	KewenInfoSaveCallback(MyReleaseKewenInfoListener owner,
			KewenRecord kewenInfo) {
		super();
		this.owner = owner;
		this.kewenInfo = kewenInfo;
	}

	@Override
	public void onResult(int what, Object result) {
		// Results with any other code are ignored. The record is still cached when the book is
		// null, just without grade, term and press.
		if (11000 == what) {
			Book b = (Book) result;
			if (b != null && kewenInfo != null) {
				kewenInfo.gradeId = b.gradeId;
				kewenInfo.term = b.term;
				kewenInfo.pressId = b.pressId;
			}
			// An id of 0 or below is never cached, and an entry already cached for the id is kept
			// rather than replaced.
			if (kewenInfo != null
					&& kewenInfo.id > 0
					&& owner.fragment.kewenCache.indexOfKey(kewenInfo.id) < 0) {
				owner.fragment.kewenCache.put(kewenInfo.id, kewenInfo);
			}

			// The refresh runs whenever the id is in the cache, even when an earlier entry kept
			// this record out.
			if (kewenInfo != null
					&& kewenInfo.id > 0
					&& owner.fragment.kewenCache.indexOfKey(kewenInfo.id) >= 0
					&& owner.fragment.adapter != null) {
				owner.fragment.adapter.notifyDataSetChanged();
			}

		}
	}

}
