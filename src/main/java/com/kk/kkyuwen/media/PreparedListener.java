package com.kk.kkyuwen.media;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final AudioPlayer player;

    PreparedListener(AudioPlayer player) {
        this.player = player;
    }

    /**
     * A requested idle or cancel means the item was cancelled during preparation, so the player
     * is released instead of being reported. Otherwise prepared is reported first. The controller may start
     * playback inside that callback, before any pending seek is applied.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        player.playerState = AudioPlayer.STATE_PREPARED;
        if (player.requestedState == AudioPlayer.STATE_IDLE
                || player.requestedState == AudioPlayer.STATE_CANCEL_PENDING) {
            player.release(true);
        } else if (player.item.playState == AudioPlayer.STATE_CANCEL_PENDING) {
            player.item.playState = AudioPlayer.STATE_COMPLETED;
            player.item.progress = 0;
            player.item.duration = 0;
            player.listener.onStateChanged(player.item, 0);
        } else {
            if (player.listener != null){
                player.item.playState = AudioPlayer.STATE_PREPARED;
                player.item.progress = 0;
                player.item.duration = 0;
                player.listener.onStateChanged(player.item, 0);
            }

            int pendingSeek = player.pendingSeek;
            if (pendingSeek != 0)
                player.seekTo(pendingSeek);
        }
    }

}
