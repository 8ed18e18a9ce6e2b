package com.kk.kkyuwen.media;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final AudioPlayer player;

    BufferingListener(AudioPlayer player) {
        this.player = player;
    }

    /**
     * Buffering updates double as a check for a cancel request made while loading. A requested
     * idle or cancel releases the player.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (player.requestedState == AudioPlayer.STATE_IDLE
                || player.requestedState == AudioPlayer.STATE_CANCEL_PENDING) {
            player.release(true);
        }
    }

}
