/*
 * Confirm handler for one voice item. It starts that item's download through the adapter, then
 * dismisses the dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class VoiceDownloadConfirmListener implements View.OnClickListener{ final VoiceDownloadActivity.VoiceAdapter holder; final VoiceDownloadActivity.DownloadItem item; final ConfirmDialog dialog;
	VoiceDownloadConfirmListener(VoiceDownloadActivity.VoiceAdapter holder, VoiceDownloadActivity.DownloadItem item, ConfirmDialog dialog)
	{this.holder = holder; this.item = item; this.dialog = dialog;}
	@Override
	public void onClick(View view) {
		holder.downloadVoice(item);
		dialog.dismiss();
	}
}
