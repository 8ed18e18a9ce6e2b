/*
 * Dismisses its ConfirmDialog on click; the stored DownloadActivity is not referenced in onClick.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Dismisses the dialog.
class DownloadOkClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadOkClickListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Acknowledging the dialog performs no download action.
        dialog.dismiss();
    }
}
