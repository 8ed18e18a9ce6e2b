/*
 * Positive button of the close-confirmation dialog: cancels the running upload, clears the
 * dialog-open flag, closes the confirmation and then the upload sheet, and shows the saved-record
 * toast unless the owner is silent.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;

class ConfirmOkClickListener implements View.OnClickListener {

    final VoiceUploader owner;
    final ConfirmDialog dialog;

    ConfirmOkClickListener(VoiceUploader owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.cancelUpload();
        owner.dialogShowing = false;
        dialog.dismiss();
        owner.dismiss();
        if (!owner.silent) {
            Toast.makeText(owner.context, R.string.save_rocoed_toast_text, Toast.LENGTH_SHORT).show();
        }
    }

}
