/*
 * Click handler that stops the recorder, clears upload state and posts message 1005 to the
 * fragment's handler before dismissing the ConfirmDialog.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class StopAndDismissClickListener implements View.OnClickListener {

    final RecordMainFragment fragment;
    final ConfirmDialog dialog;

    StopAndDismissClickListener(RecordMainFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.stopRecorder();
        fragment.clearAfterUpload();
        fragment.handler.sendEmptyMessage(1005);
        dialog.dismiss();
    }
}
