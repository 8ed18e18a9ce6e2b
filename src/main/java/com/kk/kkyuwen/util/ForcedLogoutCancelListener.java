/*
 * Handles the cancel button of a forced-logout dialog by opening the phone login screen and then
 * dismissing the dialog, leaving stored credentials untouched.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.view.ConfirmDialog;

final class ForcedLogoutCancelListener implements View.OnClickListener {
    final Context context;
    final ConfirmDialog dialog;

    ForcedLogoutCancelListener(Context context,ConfirmDialog dialog) {
        this.context=context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(context, PhoneLoginActivity.class);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
