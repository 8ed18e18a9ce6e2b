/*
 * Turns the result of a book-with-catalog query into a KewenRecord for one lesson id, stores it in
 * the fragment's kewenCache and refreshes the list. Lesson fields come from the matching catalog
 * entry; grade, term and press come from the book.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.db.BookDataManager.DataCallback;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.entity.Kewen;

class KewenLoadCallback implements DataCallback {
	final int kewenId;
	final MyReleaseFragment fragment;

	KewenLoadCallback(MyReleaseFragment fragment, int kewenId) {
		super();
		this.fragment = fragment;
		this.kewenId = kewenId;
	}

	@Override
	public void onResult(int what, Object result) {
		// Only code 11004 is handled; any other code does nothing.
		switch (what) {
		case 11004: {// 书本及其目录的查询结果
			Book book = (Book) result;
			if (book != null) {
				// The loop does not stop at the first match. A catalog listing the same lesson id
				// twice builds a record for each, and only the first is cached.
				for (Kewen kewen : book.catalog) {
					if (kewen.mKewenId == kewenId) {
						KewenRecord k = new KewenRecord();
						k.bookId = kewen.mBookId;
						k.id = kewen.mKewenId;
						k.name = kewen.mKewenName;
						k.lessionLabel = kewen.mKewenNumber;
						k.unit = kewen.mUnitName;
						k.unitNumber = kewen.mUnitNumber;
						k.gradeId = book.gradeId;
						k.term = book.term;
						k.pressId = book.pressId;
						if (k.id > 0
								&& fragment.kewenCache.indexOfKey(k.id) < 0) {
							fragment.kewenCache.put(k.id, k);
						}
						if (k.id > 0
								&& fragment.kewenCache.indexOfKey(k.id) >= 0
								&& fragment.adapter != null) {
							fragment.adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		}
		}
		;
	}
}
