/*
 * Click handler for the dialog's disagree button. It differs from the agree handler only in
 * passing true as connect's first argument; it too dismisses the dialog and finishes the activity.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.view.ConfirmDialog;

class PhoneLoginDisagreeClickListener implements View.OnClickListener {
    final PhoneLoginActivity activity;
    final ConfirmDialog dialog;

    PhoneLoginDisagreeClickListener(PhoneLoginActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        SyncHelper.getInstance(activity).connect(true, false);
        activity.finish();
    }
}
