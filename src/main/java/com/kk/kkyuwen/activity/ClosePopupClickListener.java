/*
 * Click handler that only dismisses the ConfirmDialog it was built with; onClick never reads the
 * stored ConfigureBookGradeListener.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Closes the dialog.
class ClosePopupClickListener implements View.OnClickListener {
    final ConfigureBookGradeListener activity;
    final ConfirmDialog dialog;

    ClosePopupClickListener(ConfigureBookGradeListener activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
