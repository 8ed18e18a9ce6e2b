/*
 * Receives the voice item list (result id 11004) and stores it on the activity. It fills each
 * item's extra info from idToNameMap and marks downloaded items STATE_UPGRADE where idToCheckedMap
 * is true. It then refreshes the list and shows the multiselect button.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.db.BookDataManager;

import java.util.ArrayList;

class VoiceListLoadCallback implements BookDataManager.DataCallback { final VoiceDownloadActivity activity;
	VoiceListLoadCallback(VoiceDownloadActivity activity){this.activity = activity;}
	@Override
	public void onResult(int resultId, Object resultData) {
        if(11004 == resultId ) {
			activity.items = (ArrayList<VoiceDownloadActivity.DownloadItem>) resultData;
			// An empty or null list returns here, without refreshing the list or showing the
			// button.
			if (activity.items == null || activity.items.size() <= 0) return;

			if(activity.idToNameMap.size() > 0) {
				for(VoiceDownloadActivity.DownloadItem item : activity.items) {
					item.extraInfo = activity.idToNameMap.get(item.id);
				}
			}

			if(activity.idToCheckedMap.size() > 0) {
				for(VoiceDownloadActivity.DownloadItem item : activity.items) {
					// A missing entry gives null from get; the null check stops the unboxing from
					// throwing.
					if (item.state == VoiceDownloadActivity.DownloadItem.STATE_DOWNLOADED && activity.idToCheckedMap.get(item.id) != null && activity.idToCheckedMap.get(item.id)) {
						item.state = VoiceDownloadActivity.DownloadItem.STATE_UPGRADE;
					}
				}
			}
			activity.adapter.notifyDataSetChanged();
			activity.multiselectButton.setVisibility(View.VISIBLE);
        }
	}
}
