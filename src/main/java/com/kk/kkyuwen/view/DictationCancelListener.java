/*
 * Closes the given confirm dialog on click; no dictation starts and the host view keeps its state.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/**
 * 不听写：关闭对话框
 */
class DictationCancelListener implements View.OnClickListener {

    private final DetailHanziView host;
    private final ConfirmDialog dialog;

    DictationCancelListener(DetailHanziView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
