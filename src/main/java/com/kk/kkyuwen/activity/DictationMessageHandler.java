/*
 * Handler that drives PlaybackThread through message codes. Code 1 plays the voice named in the
 * bundle, with its interval and index. Code 2 plays the prefix and code 4 the suffix, and other
 * codes are ignored. Before it plays, code 1 sets the thread's state to 1 and code 2 sets it to 4.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// Playback-thread Handler.
class DictationMessageHandler extends Handler {
    final DictationActivity.PlaybackThread thread;

    DictationMessageHandler(DictationActivity.PlaybackThread thread) {
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        String string;
        long j;
        if (msg.what == 1) {
            Bundle data = msg.getData();
            string = data.getString("voice_name");
            int i = data.getInt("Interval");
            j = data.getLong("time");
            int i2 = data.getInt("index");
            // Ignore messages older than the current playback start
            if (j < thread.startTime || thread.startTime <= 0) {
                // The message is also dropped when startTime is zero or less; e.g. a message timed
                // 900 against startTime 1000 is stale and ignored.
                return;
            }
            thread.state = 1;
            thread.playVoice(string, i, i2);
            return;
        }
        if (msg.what == 2) {
            thread.state = 4;
            thread.playPrefix();
        } else if (msg.what == 4) {
            thread.playSuffix();
        }
    }
}
