/*
 * Closes the confirm dialog for the stroke-order animation package without starting any download;
 * the held view is never read here.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/**
 * 不下载笔顺动画包：关闭对话框
 */
class MovieNoListener implements View.OnClickListener {

    private final DetailHanziView host;
    private final ConfirmDialog dialog;

    MovieNoListener(DetailHanziView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
