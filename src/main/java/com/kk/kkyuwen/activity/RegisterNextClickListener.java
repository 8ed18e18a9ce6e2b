/*
 * Click handler that sends registration back to step 1: it sets state to 1, applies that state and
 * then dismisses the confirm dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class RegisterNextClickListener implements View.OnClickListener {
    final RegisterActivity activity;
    final ConfirmDialog dialog;

    RegisterNextClickListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        activity.state = 1;
        activity.applyState(activity.state);
        dialog.dismiss();
    }
}
