/*
 * On click, stops the recorder, removes the local recording, sends message 1002 to the owner's
 * handler, then dismisses the dialog.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {
    final KewenZhengwenView owner;
    final ConfirmDialog dialog;

    ReplayClickListener(KewenZhengwenView view, ConfirmDialog confirmDialog) {
        owner = view;
        dialog = confirmDialog;
    }


    @Override
    public void onClick(View v) {
        owner.stopRecorder();
        owner.removeLocalRecord();
        owner.handler.sendEmptyMessage(1002);
        dialog.dismiss();
    }
}
