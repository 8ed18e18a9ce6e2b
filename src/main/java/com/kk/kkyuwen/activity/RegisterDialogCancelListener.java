package com.kk.kkyuwen.activity;

import android.content.DialogInterface;

import com.kk.kkyuwen.c.migration.SyncHelper;

/**
 * 对话框取消监听器
 */
class RegisterDialogCancelListener implements DialogInterface.OnCancelListener {

    private final RegisterActivity activity;

    RegisterDialogCancelListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog behaves like the negative button: connect(false, false), then
        // finish with a result.
        SyncHelper.getInstance(activity).connect(false, false);
        activity.finishWithResult();
    }
}
