/*
 * When the player reaches its end, disables the view's Visualizer so that it stops delivering
 * capture data until it is enabled again.
 */
package com.kk.kkyuwen.view;

import android.media.MediaPlayer;

/**
 * Stops capturing when the linked player finishes.
 */
class VisualizerCompletionListener implements MediaPlayer.OnCompletionListener {

    final VisualizerView view;

    VisualizerCompletionListener(VisualizerView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        view.visualizer.setEnabled(false);
    }
}
