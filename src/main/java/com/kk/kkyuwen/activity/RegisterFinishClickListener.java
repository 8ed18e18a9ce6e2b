/*
 * Click handler that finishes the registration activity and then dismisses the confirm dialog it
 * holds, closing both with one click.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class RegisterFinishClickListener implements View.OnClickListener {
    final RegisterActivity activity;
    final ConfirmDialog dialog;

    RegisterFinishClickListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        activity.finish();
        dialog.dismiss();
    }
}
