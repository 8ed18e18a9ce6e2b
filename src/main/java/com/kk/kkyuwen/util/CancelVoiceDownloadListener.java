/*
 * Closes the ConfirmDialog passed to the constructor when the view it listens to is clicked, and
 * does nothing else.
 */
package com.kk.kkyuwen.util;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

final class CancelVoiceDownloadListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    CancelVoiceDownloadListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
