package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

/**
 * 模式切换点击监听器
 */
class RegisterModeSwitchListener implements View.OnClickListener {

    private final RegisterActivity activity;
    private final ConfirmDialog dialog;

    RegisterModeSwitchListener(RegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // State 4 is stored on the activity first, because applyState redraws from it; the dialog
        // closes last.
        activity.state = 4;
        activity.applyState(activity.state);
        dialog.dismiss();
    }
}
