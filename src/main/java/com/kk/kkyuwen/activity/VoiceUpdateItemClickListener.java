/*
 * Starts an update download for the tapped voice item with the same network rules as a fresh
 * download: confirm on mobile data, download directly on another connection, toast when offline.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.NetworkStateChecker;

class VoiceUpdateItemClickListener implements View.OnClickListener{ final VoiceDownloadActivity.VoiceAdapter holder;
	VoiceUpdateItemClickListener(VoiceDownloadActivity.VoiceAdapter holder){this.holder = holder;}
	@Override
	public void onClick(View view) {
		VoiceDownloadActivity.DownloadItem item = (VoiceDownloadActivity.DownloadItem) view.getTag();
		// Only a null tag is rejected here; unlike the download click handler, the item id is not
		// checked.
		if(item != null){
			if(NetworkStateChecker.isMobile(holder.activity)){
				holder.showConfirmDialog(item, R.string.mobiledata_update_voice);
			} else if (NetworkStateChecker.isNetworkConnected(holder.activity)){
				holder.downloadVoice(item);
			} else {
				Toast.makeText(holder.activity, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
