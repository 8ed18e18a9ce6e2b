/*
 * Positive button of the upload-timeout prompt: cancels the file upload, closes the prompt and
 * then the upload sheet, and shows the saved-record toast unless silent. In showTimeoutDialog,
 * owner and dialog are the same VoiceUploader, and the other values are its own fields, captured
 * when the prompt opened.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.FileUploader;

class TimeoutOkClickListener implements View.OnClickListener {

    final VoiceUploader owner;
    final FileUploader uploader;
    final VoiceUploader dialog;
    final boolean silent;
    final Context context;

    TimeoutOkClickListener(VoiceUploader owner, FileUploader uploader, VoiceUploader dialog, boolean silent, Context context) {
        this.owner = owner;
        this.uploader = uploader;
        this.dialog = dialog;
        this.silent = silent;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        uploader.cancel();
        owner.timeoutDialog.dismiss();
        dialog.dismiss();
        if (!silent) {
            Toast.makeText(context, R.string.save_rocoed_toast_text, Toast.LENGTH_SHORT).show();
        }
    }
}
