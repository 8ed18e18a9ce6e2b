/*
 * Takes the per-id size strings from the server, stores them as idToNameMap and copies each one
 * into a loaded item's extra info. It then asks the dictionary database which voices changed, and
 * VoiceStatusCallback handles the answer.
 */
package com.kk.kkyuwen.activity;

import android.util.SparseArray;

import com.android.volley.Response;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.util.UserManager;

class VoiceSizeListener implements Response.Listener<SparseArray<String>>{ final VoiceDownloadActivity activity;
	VoiceSizeListener(VoiceDownloadActivity activity){this.activity = activity;}
	@Override
	public void onResponse(SparseArray<String> idToSizesMapResultFromServer) {
		// A null or empty map returns early, leaving the existing item info and map untouched.
		if (idToSizesMapResultFromServer == null || idToSizesMapResultFromServer.size() == 0) {
			// ERROR - Invalid response
			return;
		}
		activity.idToNameMap = idToSizesMapResultFromServer;

		if(activity.items != null && activity.items.size() > 0) {
			for(VoiceDownloadActivity.DownloadItem item : activity.items) {
				item.extraInfo = activity.idToNameMap.get(item.id);
			}
		}

		// phoneNumber holds the bookId from the user's db cache and is passed with request id 38.
		int phoneNumber = UserManager.getDbCache(activity).bookId;
		AsyncDictDatabase.getInstance(activity).requestFindChangedVoices(38, activity, phoneNumber, idToSizesMapResultFromServer,
				new VoiceStatusCallback(this));
	}
}
