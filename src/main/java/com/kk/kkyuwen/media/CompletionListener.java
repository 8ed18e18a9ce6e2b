/*
 * Sets both states to COMPLETED when the MediaPlayer reaches the end. It stops progress polling so
 * that no later PROGRESS tick overwrites the item, then reports the finished item if a listener is
 * still attached.
 */
package com.kk.kkyuwen.media;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlayer player;

    CompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.playerState = AudioPlayer.STATE_COMPLETED;
        player.requestedState = AudioPlayer.STATE_COMPLETED;
        player.cancelProgress();
        if (player.listener != null){
            player.item.playState = AudioPlayer.STATE_COMPLETED;
            player.item.progress = 0;
            player.item.duration = 0;
            player.listener.onStateChanged(player.item, 0);
        }
    }

}
