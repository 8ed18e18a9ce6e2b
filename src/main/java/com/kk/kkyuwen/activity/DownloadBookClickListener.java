/*
 * Confirm handler for removing a package. It starts deleteDict unless a delete of that package is
 * already running, then sets the package's downloaded record to 0 and dismisses the dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.provider.ProviderBookRecordManager;
import com.kk.kkyuwen.view.ConfirmDialog;

// Deletes the package unless a delete is already running, resets its record and dismisses.
class DownloadBookClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final String packageName;
    final ConfirmDialog dialog;

    DownloadBookClickListener(DownloadActivity activity, String packageName, ConfirmDialog dialog) {
        this.activity = activity;
        this.packageName = packageName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // This guard keeps a second delete of the same package from starting while one is still
        // running.
        if (!DownloadHelper.isDeleteRunning(packageName)) {
            DownloadHelper.deleteDict(activity, packageName);
        }
        // The record is set to 0 even when a delete was already running, so both paths leave the
        // same stored value.
        ProviderBookRecordManager.setDownloaded(activity, packageName, 0);
        dialog.dismiss();
    }
}
