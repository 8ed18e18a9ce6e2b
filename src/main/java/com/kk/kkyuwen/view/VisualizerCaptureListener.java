/*
 * Receives the Visualizer's captures and passes each waveform frame to setWaveform and each FFT
 * frame to setFft. The visualizer and sampling rate are ignored.
 */
package com.kk.kkyuwen.view;

import android.media.audiofx.Visualizer;

/**
 * Hands a player's captured waveform and FFT frames to the view.
 */
class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {

    final VisualizerView view;

    VisualizerCaptureListener(VisualizerView view) {
        this.view = view;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        view.setWaveform(bytes);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        view.setFft(bytes);
    }
}
