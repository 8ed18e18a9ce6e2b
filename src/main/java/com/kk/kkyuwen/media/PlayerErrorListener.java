/*
 * Logs MediaPlayer errors and sets both states to ERROR, which makes isReady false, then reports
 * the item with STATE_ERROR. Returning true marks the error as handled, so MediaPlayer does not
 * follow it with a completion callback.
 */
package com.kk.kkyuwen.media;

import android.media.MediaPlayer;
import android.util.Log;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayer player;

    PlayerErrorListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(player.tag, "onError what=" + what + " extra=" + extra);
        player.playerState = AudioPlayer.STATE_ERROR;
        player.requestedState = AudioPlayer.STATE_ERROR;
        if (player.listener != null){
            player.item.playState = AudioPlayer.STATE_ERROR;
            player.item.progress = 0;
            player.item.duration = 0;
            player.listener.onStateChanged(player.item, 0);
        }
        return true;
    }

}
