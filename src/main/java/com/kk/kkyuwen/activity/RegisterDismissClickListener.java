/*
 * Dismisses the given confirm dialog on click without changing the registration step, so the user
 * stays on the same screen.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class RegisterDismissClickListener implements View.OnClickListener {
    final RegisterActivity activity;
    final ConfirmDialog dialog;

    RegisterDismissClickListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
