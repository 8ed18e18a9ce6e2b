/*
 * Closes the given confirm dialog on click; nothing else changes, so no dictation of the
 * DetailCizuView's words starts.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/**
 * 不听写：关闭对话框
 */
class DictationPromptCancelListener implements View.OnClickListener {

    private final DetailCizuView host;
    private final ConfirmDialog dialog;

    DictationPromptCancelListener(DetailCizuView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
