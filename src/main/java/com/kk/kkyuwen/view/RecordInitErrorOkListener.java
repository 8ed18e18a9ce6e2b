/*
 * Click handler that posts message 1005 to the fragment's handler and then dismisses the
 * ConfirmDialog. The message is queued rather than handled inline.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class RecordInitErrorOkListener implements View.OnClickListener {

    final RecordMainFragment fragment;
    final ConfirmDialog dialog;

    RecordInitErrorOkListener(RecordMainFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.handler.sendEmptyMessage(1005);
        dialog.dismiss();
    }
}
