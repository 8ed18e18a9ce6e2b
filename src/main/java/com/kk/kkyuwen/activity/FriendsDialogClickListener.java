/*
 * Dialog button handler that closes the confirm dialog and does nothing else, so the friend list
 * and its data stay as they were.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class FriendsDialogClickListener implements View.OnClickListener {
    private final FriendsActivity activity;
    private final ConfirmDialog dialog;

    FriendsDialogClickListener(FriendsActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
