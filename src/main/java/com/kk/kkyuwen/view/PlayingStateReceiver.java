/*
 * Shows the host's playing icon when a record starts playing and hides it when playback stops,
 * driven by the two local actions FindPagerFragment registers for. Any other action is ignored.
 */
package com.kk.kkyuwen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class PlayingStateReceiver extends BroadcastReceiver {
    final FindPagerFragment host;

    PlayingStateReceiver(FindPagerFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.kk.kkyuwen.action_broadcast_record_playing_start")) {
            host.playingIcon.setVisibility(View.VISIBLE);
        } else if (intent.getAction().equals("com.kk.kkyuwen.action_broadcast_record_playing_stop")) {
            host.playingIcon.setVisibility(View.GONE);
        }
    }
}
