/*
 * Cancel button of a voice confirm dialog; it only dismisses the dialog and starts no download.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class VoiceDialogCancelListener implements View.OnClickListener{ final VoiceDownloadActivity.VoiceAdapter holder; final ConfirmDialog dialog;
	VoiceDialogCancelListener(VoiceDownloadActivity.VoiceAdapter holder, ConfirmDialog dialog){this.holder = holder; this.dialog = dialog;}
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
