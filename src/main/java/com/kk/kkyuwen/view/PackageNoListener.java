/*
 * Closes the confirm dialog for the word-definition package without starting a download; the held
 * view is never read.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/**
 * 不下载字词释义包：关闭对话框
 */
class PackageNoListener implements View.OnClickListener {

    private final DetailHanziView host;
    private final ConfirmDialog dialog;

    PackageNoListener(DetailHanziView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
