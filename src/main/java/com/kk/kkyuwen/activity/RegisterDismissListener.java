package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

/**
 * 对话框取消按钮点击监听器
 */
class RegisterDismissListener implements View.OnClickListener {

    private final RegisterActivity activity;
    private final ConfirmDialog dialog;

    RegisterDismissListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only closes the dialog; unlike the other dialog listeners it changes no state and does
        // not finish the activity.
        dialog.dismiss();
    }
}
