/*
 * Receiver that records an analytics event when the text screen's audio keeps playing after the
 * screen leaves the foreground.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;

class KewenInfoBackgroundReceiver extends BroadcastReceiver {
    private final KewenInfoActivity activity;

    KewenInfoBackgroundReceiver(KewenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens until the text view exists.
        if (activity.zhengwenView != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    || action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Only a close-system-dialogs or screen-off broadcast, with this activity not on
                // top and the view still playing, logs the event; playback itself is not stopped
                // or changed.
                if (!AppUtils.isActivityOnTop(activity.getApplicationContext(), activity.getClass().getName())) {
                    if (activity.zhengwenView.isPlaying()) {
                        Analytics.onEvent(activity.getApplicationContext(), "kewen_background_play");
                    }
                }
            }
        }
    }
}
