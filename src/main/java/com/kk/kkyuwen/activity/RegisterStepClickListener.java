/*
 * Resets the registration flow to state 1, redraws it through applyState and closes the confirm
 * dialog; same effect as the next-click handler.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class RegisterStepClickListener implements View.OnClickListener {
    final RegisterActivity activity;
    final ConfirmDialog dialog;

    RegisterStepClickListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        activity.state = 1;
        activity.applyState(activity.state);
        dialog.dismiss();
    }
}
