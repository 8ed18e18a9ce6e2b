/*
 * Negative button of the close-confirmation dialog: clears the owner's dialog-open flag so the
 * timeout prompt may appear again, then closes only that confirmation.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class CancelConfirmClickListener implements View.OnClickListener {

    final VoiceUploader owner;
    final ConfirmDialog dialog;

    CancelConfirmClickListener(VoiceUploader owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialogShowing = false;
        dialog.dismiss();
    }
}
