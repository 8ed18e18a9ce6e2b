/*
 * Clears the owner's dialog-open flag when the upload-error dialog is cancelled, so the speed
 * handler may again show its timeout prompt.
 */
package com.kk.kkyuwen.view;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnCancelListener {

    final VoiceUploader owner;

    ResetCancelListener(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.dialogShowing = false;
    }
}
