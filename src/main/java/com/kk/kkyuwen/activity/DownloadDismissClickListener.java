/*
 * Click handler that closes its ConfirmDialog; the DownloadActivity it holds is not used by
 * onClick.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Dismisses the dialog.
class DownloadDismissClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadDismissClickListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissal alone; the package and its records stay untouched.
        dialog.dismiss();
    }
}
