/*
 * Clears the uploader's dialog flag, closes the alert, cancels any running progress task, sets the
 * error stage and flips to the fourth child, so the error stage and the retry page show together.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/**
 * Closes the upload error alert and shows the retry page.
 */
class ErrorDialogDismissListener implements View.OnClickListener {

    final VoiceUploader owner;
    final ConfirmDialog dialog;

    ErrorDialogDismissListener(VoiceUploader owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialogShowing = false;
        dialog.dismiss();
        if (owner.progressTask != null) {
            owner.progressTask.cancel();
        }
        owner.uploadStage = VoiceUploader.STAGE_ERROR;
        owner.viewFlipper.setDisplayedChild(3);
    }
}
