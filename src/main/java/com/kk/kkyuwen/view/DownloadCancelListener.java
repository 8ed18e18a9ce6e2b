/*
 * Closes the dictionary download prompt on click; nothing is downloaded and the host's downloading
 * flag stays as it was.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/**
 * 不下载词典：关闭对话框
 */
class DownloadCancelListener implements View.OnClickListener {

    private final DetailHanziView host;
    private final ConfirmDialog dialog;

    DownloadCancelListener(DetailHanziView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
