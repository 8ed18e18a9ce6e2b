/*
 * On click, sends message 1002 to the owning view's handler and then dismisses the confirm dialog,
 * leaving the recorder and the local recording untouched.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class DismissReplayClickListener implements View.OnClickListener {
    final KewenZhengwenView owner;
    final ConfirmDialog dialog;

    DismissReplayClickListener(KewenZhengwenView view, ConfirmDialog confirmDialog) {
        owner = view;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        owner.handler.sendEmptyMessage(1002);
        dialog.dismiss();
    }
}
