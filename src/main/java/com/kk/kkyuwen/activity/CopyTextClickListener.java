package com.kk.kkyuwen.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

/**
 * 复制按钮点击监听器
 */
class CopyTextClickListener implements View.OnClickListener{

    private final SettingActivity activity;
    private final ConfirmDialog dialog;

    CopyTextClickListener(SettingActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The deprecated android.text ClipboardManager is used. A fixed account name is copied
        // before openWeixinAccount is tried.
        @SuppressWarnings("deprecation")
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText("demo_account");

        // 尝试打开微信
        activity.openWeixinAccount();
        // The dialog closes after the copy and the open attempt.
        dialog.dismiss();
    }
}
