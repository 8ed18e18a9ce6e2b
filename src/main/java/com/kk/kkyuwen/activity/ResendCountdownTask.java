package com.kk.kkyuwen.activity;

import android.os.Message;

import java.util.TimerTask;

/**
 * 重发短信码倒计时任务，任务在 timer 中执行
 */
class ResendCountdownTask extends TimerTask {

    private final RegisterActivity activity;

    ResendCountdownTask(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 发送当前倒计时剩余值
        if (activity.countdown >= 0 && !activity.destroyed) {
            // send message
            Message msg = new Message();
            msg.what = 1;
            // Post-decrement sends the current value and then lowers the field. The handler
            // therefore sees 0 once; the next run finds -1 and cancels.
            msg.obj = activity.countdown--;
            activity.handler.sendMessage(msg);
        } else {
            // The task cancels itself once the count is below zero or the activity is destroyed.
            activity.timerTask.cancel();
        }
    }
}
