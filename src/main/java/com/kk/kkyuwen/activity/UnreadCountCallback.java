package com.kk.kkyuwen.activity;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

/**
 * 反馈消息个数回调监听器
 */
class UnreadCountCallback implements IUnreadCountCallback {

    final SettingActivity activity;

    UnreadCountCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int count) {
        // 在主线程更新界面
        activity.runOnUiThread(new UnreadCountUpdateRunnable(this, count));
    }

    /**
     * Errors leave the red dot as it is.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {

    }
}
