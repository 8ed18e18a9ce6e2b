/*
 * Click handler that only dismisses its ConfirmDialog; the stored DownloadActivity reference is
 * not read by onClick.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Dismisses the dialog.
class DownloadCancelClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadCancelClickListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // No download or package state is touched here, so the package stays as it was.
        dialog.dismiss();
    }
}
