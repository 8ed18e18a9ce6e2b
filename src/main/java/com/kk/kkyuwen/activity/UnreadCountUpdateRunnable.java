package com.kk.kkyuwen.activity;

import android.view.View;

/**
 * 根据未读反馈个数更新红点显示
 */
class UnreadCountUpdateRunnable implements Runnable {

    private final UnreadCountCallback listener;
    private final int count;

    UnreadCountUpdateRunnable(UnreadCountCallback callback, int count) {
        this.listener = callback;
        this.count = count;
    }

    @Override
    public void run() {
        // Any positive count shows the dot. Zero or a negative count hides it with INVISIBLE,
        // which keeps its layout space.
        if (count > 0) {
            listener.activity.redDotImage.setVisibility(View.VISIBLE);
        } else {
            listener.activity.redDotImage.setVisibility(View.INVISIBLE);
        }
    }
}
