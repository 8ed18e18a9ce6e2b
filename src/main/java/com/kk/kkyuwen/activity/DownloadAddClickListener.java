/*
 * Confirm handler that starts downloading packageName through DownloadHelper, but only if that
 * package is not already downloading and AppUtils confirms there is space for it.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.ConfirmDialog;

// Starts the download if it is not running and there is space, then dismisses.
class DownloadAddClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final String packageName;
    final ConfirmDialog dialog;

    DownloadAddClickListener(DownloadActivity activity, String packageName, ConfirmDialog dialog) {
        this.activity = activity;
        this.packageName = packageName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The space check is skipped whenever a download for the package is already running.
        if (!DownloadHelper.isDownloading(packageName)
                && AppUtils.checkDownloadSpace(activity, packageName)) {
            DownloadHelper.download(activity, packageName, false);
        }
        // The dialog closes in both cases.
        dialog.dismiss();
    }
}
