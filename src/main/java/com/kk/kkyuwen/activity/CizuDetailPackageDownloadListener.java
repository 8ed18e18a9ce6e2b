/*
 * Confirm-button listener that downloads the fixed "detail_yuwen" package for CizuDetailActivity.
 * It checks storage space for that package, starts the download and shows a start toast. The
 * dialog closes whether or not there was enough space.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.ConfirmDialog;

class CizuDetailPackageDownloadListener implements View.OnClickListener {

    private final CizuDetailActivity activity;
    private final ConfirmDialog  dialog;

    CizuDetailPackageDownloadListener(CizuDetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.checkDownloadSpace(activity, "detail_yuwen")) {
            DownloadHelper.download(activity, "detail_yuwen", false);
            android.widget.Toast.makeText(activity, R.string.package_download_start, android.widget.Toast.LENGTH_SHORT)
                    .show();
        }
        dialog.dismiss();
    }

}
