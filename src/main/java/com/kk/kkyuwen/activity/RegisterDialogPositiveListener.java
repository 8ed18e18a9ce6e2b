package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.view.ConfirmDialog;

/**
 * 对话框确认按钮点击监听器
 */
class RegisterDialogPositiveListener implements View.OnClickListener {

    private final RegisterActivity activity;
    private final ConfirmDialog dialog;

    RegisterDialogPositiveListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Same as the negative button except that the first connect flag is true. The dialog
        // closes before the activity finishes.
        SyncHelper.getInstance(activity).connect(true, false);
        activity.finishWithResult();
    }
}
