/*
 * Negative button of the upload-timeout prompt: it only closes that prompt, and the upload keeps
 * running.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class TimeoutCancelClickListener implements View.OnClickListener {

    final VoiceUploader owner;

    TimeoutCancelClickListener(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.timeoutDialog.dismiss();
    }
}
