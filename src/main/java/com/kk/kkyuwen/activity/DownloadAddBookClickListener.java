/*
 * Confirm handler that starts a DownloadHelper download of packageName when none is running for it
 * and space suffices. It leaves the activity's package state unchanged.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.ConfirmDialog;

// Starts the download if it is not running and there is space, then dismisses.
class DownloadAddBookClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final String packageName;
    final ConfirmDialog dialog;

    DownloadAddBookClickListener(DownloadActivity activity, String packageName, ConfirmDialog dialog) {
        this.activity = activity;
        this.packageName = packageName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Because of short-circuit evaluation, checkDownloadSpace is not called for a package that
        // is already downloading.
        boolean allowed = !DownloadHelper.isDownloading(packageName)
                && AppUtils.checkDownloadSpace(activity, packageName);
        if (allowed) {
            DownloadHelper.download(activity, packageName, false);
        }
        // The dialog is dismissed whether or not the download was allowed.
        dialog.dismiss();
    }
}
