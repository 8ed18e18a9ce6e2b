/*
 * Confirm handler that closes its dialog and then starts a MovePackageTask for packageName and
 * path on AsyncTask's thread pool executor.
 */
package com.kk.kkyuwen.activity;

import android.os.AsyncTask;
import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Dismisses and runs the download task for the package and path.
class DownloadTaskClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;
    final String packageName;
    final String path;

    DownloadTaskClickListener(DownloadActivity activity, ConfirmDialog dialog,
                              String packageName, String path) {
        this.activity = activity;
        this.dialog = dialog;
        this.packageName = packageName;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // MovePackageTask is an inner class of DownloadActivity, hence activity.new.
        // THREAD_POOL_EXECUTOR lets it run in parallel instead of waiting behind other AsyncTasks
        // on the default serial executor.
        activity.new MovePackageTask(activity, packageName, path)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
