/*
 * Click handler for the confirm dialog's agree button. It dismisses the dialog, calls
 * connect(false, false) on the shared SyncHelper and then finishes the login activity.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.view.ConfirmDialog;

class PhoneLoginAgreeClickListener implements View.OnClickListener {
    final PhoneLoginActivity activity;
    final ConfirmDialog dialog;

    PhoneLoginAgreeClickListener(PhoneLoginActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        SyncHelper.getInstance(activity).connect(false, false);
        activity.finish();
    }
}
