/*
 * Confirm button handler for deleting a friend: it asks the activity to delete the friend at the
 * captured list position, then closes the dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class FriendsDeleteClickListener implements View.OnClickListener {
    private final FriendsActivity activity;
    private final int position;
    private final ConfirmDialog dialog;

    FriendsDeleteClickListener(FriendsActivity activity, int position, ConfirmDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.deleteFriend(position);
        dialog.dismiss();
    }
}
