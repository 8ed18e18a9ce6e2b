/*
 * Runs every second on the owner's timer. While the sheet shows, it posts the tick count, starting
 * at 0, to the speed handler; otherwise it cancels the owner's current progress task.
 */
package com.kk.kkyuwen.view;

import android.os.Message;

import java.util.TimerTask;

class ProgressTask extends TimerTask {

    final VoiceUploader owner;

    ProgressTask(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.dialog.isShowing()) {
            owner.progressTask.cancel();
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        msg.obj = owner.progressCount++;
        owner.speedHandler.sendMessage(msg);
    }
}
