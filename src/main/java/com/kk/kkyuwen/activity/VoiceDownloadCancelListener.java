/*
 * Cancel handler for a confirm dialog on the voice download screen; it dismisses the dialog and
 * starts nothing.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class VoiceDownloadCancelListener implements View.OnClickListener{ final VoiceDownloadActivity activity; final ConfirmDialog dialog;
	VoiceDownloadCancelListener(VoiceDownloadActivity activity, ConfirmDialog dialog){this.activity = activity; this.dialog = dialog;}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
