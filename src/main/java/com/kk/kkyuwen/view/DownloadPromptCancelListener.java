/*
 * Closes the word-meaning package prompt on click; the package download does not start and the
 * DetailCizuView is left as it was.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/**
 * 不下载字词释义包：关闭对话框
 */
class DownloadPromptCancelListener implements View.OnClickListener {

    private final DetailCizuView host;
    private final ConfirmDialog dialog;

    DownloadPromptCancelListener(DetailCizuView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
