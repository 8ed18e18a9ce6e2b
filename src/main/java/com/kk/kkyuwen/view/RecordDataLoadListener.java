/*
 * Caches a KewenRecord returned by the lesson-id query (code 12018) into the fragment's kewenCache
 * and refreshes the list adapter.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.db.BookDataManager.DataCallback;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;

class RecordDataLoadListener implements DataCallback{
	final MyReleaseFragment fragment;
	RecordDataLoadListener(MyReleaseFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onResult(int what, Object result) {
		switch (what) {
		case 12018: {// 按课文id查询的结果
			KewenRecord k = (KewenRecord) result;
			// Ids of 0 or below are skipped, and an entry already cached for the id is never
			// replaced.
			if (k.id > 0
					&& fragment.kewenCache.indexOfKey(k.id) < 0) {
				fragment.kewenCache.put(k.id, k);
			}
			if (k.id > 0
					&& fragment.kewenCache.indexOfKey(k.id) >= 0
					&& fragment.adapter != null) {
				fragment.adapter.notifyDataSetChanged();
			}
			break;
		}
		}
		;
	}
}
