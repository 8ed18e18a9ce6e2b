/*
 * Confirm handler that starts downloading packageName and then sets the package's state on
 * DownloadActivity to 2. Both happen only when no download of that package is running and AppUtils
 * reports enough space.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.ConfirmDialog;

// Starts the download if allowed and updates the package state, then dismisses.
class DownloadAddAndNotifyClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final String packageName;
    final ConfirmDialog dialog;

    DownloadAddAndNotifyClickListener(DownloadActivity activity, String packageName, ConfirmDialog dialog) {
        this.activity = activity;
        this.packageName = packageName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Because of short-circuit evaluation, the space check runs only when the package is not
        // already downloading.
        boolean allowed = !DownloadHelper.isDownloading(packageName)
                && AppUtils.checkDownloadSpace(activity, packageName);
        if (allowed) {
            DownloadHelper.download(activity, packageName, false);
            activity.updatePackageState(packageName, 2);
        }
        // The dialog is dismissed whether or not the download started.
        dialog.dismiss();
    }
}
