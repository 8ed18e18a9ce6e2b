package com.kk.kkyuwen.activity;

import android.util.SparseArray;

import com.kk.kkyuwen.provider.AsyncDatabase;

class VoiceStatusCallback implements AsyncDatabase.Callback {final VoiceSizeListener callback;
	VoiceStatusCallback(VoiceSizeListener callback){this.callback = callback;}
	@Override
	public void onResult(int resultId, Object resultData) {
        switch (resultId) {
		case 38:
			// Only result id 38 is handled. Items in STATE_DOWNLOADED whose entry is true move to
			// STATE_UPGRADE and are redrawn. False or missing entries keep their state.
			callback.activity.idToCheckedMap = (SparseArray<Boolean>) resultData;
			if (callback.activity.idToCheckedMap.size() > 0 && callback.activity.items != null && callback.activity.items.size() > 0) {
				for (VoiceDownloadActivity.DownloadItem item : callback.activity.items) {
					if (item.state == VoiceDownloadActivity.DownloadItem.STATE_DOWNLOADED && callback.activity.idToCheckedMap.get(item.id) != null && callback.activity.idToCheckedMap.get(item.id)) {
						item.state = VoiceDownloadActivity.DownloadItem.STATE_UPGRADE;
						callback.activity.postItemUpdate(item);
					}
				}
			}
            break;
		}
	}
}
