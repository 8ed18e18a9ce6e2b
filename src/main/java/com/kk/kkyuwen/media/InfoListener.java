/*
 * Ignores every MediaPlayer info event; returning false tells MediaPlayer the event was not
 * handled.
 */
package com.kk.kkyuwen.media;

import android.media.MediaPlayer;

class InfoListener implements MediaPlayer.OnInfoListener {
    final AudioPlayer player;

    InfoListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

}
