/*
 * Starts the detail_yuwen package download with a start toast only when AppUtils finds space for
 * it, and closes the dialog either way. The host's context is cast to Activity for the space
 * check, so the view must live in an activity.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;

/**
 * 下载字词释义包
 */
class DownloadPromptOkListener implements View.OnClickListener {

    private final DetailCizuView host;
    private final ConfirmDialog dialog;

    DownloadPromptOkListener(DetailCizuView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.checkDownloadSpace((Activity) host.getContext(), "detail_yuwen")) {
            DownloadHelper.download(host.getContext(), "detail_yuwen", false);
            Toast.makeText(host.getContext(), R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
