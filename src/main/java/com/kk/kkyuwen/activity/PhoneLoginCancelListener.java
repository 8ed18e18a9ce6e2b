/*
 * Cancel handler for a login dialog. Like the agree path, it calls SyncHelper.connect(false,
 * false) and then finishes the activity.
 */
package com.kk.kkyuwen.activity;

import android.content.DialogInterface;

import com.kk.kkyuwen.c.migration.SyncHelper;

class PhoneLoginCancelListener implements DialogInterface.OnCancelListener {
    final PhoneLoginActivity activity;

    PhoneLoginCancelListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onCancel(DialogInterface dialogInterface) {
        SyncHelper.getInstance(activity).connect(false, false);
        activity.finish();
    }
}
