/*
 * Queues the voice resource download for its book and press ids unless a task for that pair is
 * already queued, then dismisses the dialog. Repeated clicks therefore add no duplicate task.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.download.VoiceResourceManager;
import com.kk.kkyuwen.view.ConfirmDialog;

class VoiceNetworkClickListener implements View.OnClickListener{final VoiceDownloadActivity activity; final int bookId; final int pressId; final ConfirmDialog dialog;
	VoiceNetworkClickListener(VoiceDownloadActivity activity, int bookId, int pressId, ConfirmDialog dialog)
	{this.activity = activity; this.bookId = bookId; this.pressId = pressId; this.dialog = dialog;}
	@Override
	public void onClick(View v) {
		boolean isQueued = VoiceResourceManager.isTaskQueued(bookId, pressId);
		if(!isQueued) VoiceResourceManager.downloadFile(activity, bookId, pressId);
		dialog.dismiss();
	}
}
