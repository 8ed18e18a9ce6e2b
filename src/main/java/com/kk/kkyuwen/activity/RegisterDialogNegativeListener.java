package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.view.ConfirmDialog;

/**
 * 对话框取消按钮点击监听器
 */
class RegisterDialogNegativeListener implements View.OnClickListener {

    private final RegisterActivity activity;
    private final ConfirmDialog dialog;

    RegisterDialogNegativeListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Sync connects with false as the first flag, where the positive button passes true. The
        // activity then finishes with a result.
        SyncHelper.getInstance(activity).connect(false, false);
        activity.finishWithResult();
    }
}
