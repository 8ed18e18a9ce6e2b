/*
 * Only dismisses the ConfirmDialog it was given; the DownloadActivity reference is stored but
 * never read here.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Dismisses the dialog.
class DownloadCloseDialogClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadCloseDialogClickListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // No download, delete or record change is made on this path.
        dialog.dismiss();
    }
}
