/*
 * Clears the owner's dialog-open flag when the close-confirmation dialog is cancelled, which lets
 * the speed handler offer its timeout prompt again.
 */
package com.kk.kkyuwen.view;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnCancelListener {

    final VoiceUploader owner;

    ConfirmCancelListener(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.dialogShowing = false;
    }
}
