/*
 * Starts a voice download for the tapped item. On mobile data it first asks for confirmation, on
 * another connected network it downloads at once, and with no connection it shows a toast.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.NetworkStateChecker;

class VoiceDownloadItemClickListener implements View.OnClickListener{ final VoiceDownloadActivity.VoiceAdapter holder;
	VoiceDownloadItemClickListener(VoiceDownloadActivity.VoiceAdapter holder){this.holder = holder;}
	@Override
	public void onClick(View view) {
		VoiceDownloadActivity.DownloadItem item = (VoiceDownloadActivity.DownloadItem) view.getTag();
		// Items with no tag, or with an id of zero or below, are ignored.
		if(item != null && item.id > 0){
			if(NetworkStateChecker.isMobile(holder.activity)){
				holder.showConfirmDialog(item, R.string.mobiledata_download_voice);
			} else if (NetworkStateChecker.isNetworkConnected(holder.activity)){
				holder.downloadVoice(item);
			} else {
				Toast.makeText(holder.activity, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
