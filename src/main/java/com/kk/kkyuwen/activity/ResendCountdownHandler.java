package com.kk.kkyuwen.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.kk.kkyuwen.R;

/**
 * 重发短信码倒计时信息显示处理器
 */
@SuppressLint("HandlerLeak")
class ResendCountdownHandler extends Handler {

    private final RegisterActivity activity;

    ResendCountdownHandler(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // Only what == 1 is handled; obj is the boxed remaining count sent by ResendCountdownTask.
        if (msg.what == 1) {
            int remainder = (int)msg.obj;
            // Timer messages can still arrive after the activity is destroyed; its views are not
            // touched then.
            if (activity.destroyed) {
                return;
            }

            // Zero or below ends the countdown and re-enables the button.
            if (remainder <= 0) {
                // 倒计时结束，允许重发
                activity.resendButton.setText(R.string.auth_resend_text);
                activity.resendButton.setEnabled(true);
            } else {
                String formatter = activity.getResources().getString(R.string.auth_resend_text_remainder_time);
                String text = String.format(formatter, remainder);
                activity.resendButton.setText(text);
                activity.resendButton.setEnabled(false);
            }
        }
    }
}
