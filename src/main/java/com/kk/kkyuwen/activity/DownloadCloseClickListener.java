/*
 * Click handler that dismisses its ConfirmDialog and nothing else; the DownloadActivity field is
 * kept but unused in onClick.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Dismisses the dialog.
class DownloadCloseClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadCloseClickListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Closing changes no download state and starts no task.
        dialog.dismiss();
    }
}
