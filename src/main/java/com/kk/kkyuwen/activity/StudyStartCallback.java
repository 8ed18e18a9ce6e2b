/*
 * Runs after the database reports whether study of the chosen book started. On true it logs the
 * book and press ids to analytics, queries the book detail with request id 11002 and a
 * StudyDataCallback, and broadcasts a start-study result of true. On false nothing happens.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.util.UserManager;

class StudyStartCallback implements AsyncDatabase.Callback{ final BookCatalogActivity activity;
	StudyStartCallback(BookCatalogActivity activity){this.activity = activity;}
	@Override
	public void onResult(int resultId, Object resultData) {
		// The result must be a non-null Boolean, or the cast and unboxing throw.
		boolean result = (Boolean)resultData;
		if(result) {
			Analytics.onEventWithOne(activity, "current_book", "current_book_id", String.valueOf(activity.bookId));
			Analytics.onEventWithOne(activity, "current_book", "current_press_id", String.valueOf(activity.pressId));

			// activity.new binds the inner StudyDataCallback to this activity instance.
			DataManager.getInstance().queryBookDetail(11002, activity, UserManager.getDbCache(activity), 191L, activity.new StudyDataCallback());
			Intent intent = new Intent("com.kk.kkyuwen.action.broadcast_splash_already_start_study_result");
			intent.putExtra("splash_already_start_study_result", true);
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}
}
