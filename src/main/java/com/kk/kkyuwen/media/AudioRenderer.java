/*
 * Template for renderers: drawWaveform and drawSpectrum make sure the shared point arrays hold at
 * least four floats per data value, then hand off to the subclass hooks that fill and draw them.
 */
package com.kk.kkyuwen.media;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Base class for renderers that draw waveform and spectrum data.
 *
 */
public abstract class AudioRenderer {
    protected float[] waveformPoints;
    protected float[] spectrumPoints;

    public final void drawWaveform(Canvas canvas, WaveData data, Rect rect) {
        // Arrays only grow: 128 values need 512 floats, so a 512-float array is reused and a
        // 256-float array is replaced.
        if (waveformPoints == null || waveformPoints.length < data.getData().length * 4) {
            waveformPoints = new float[data.getData().length * 4];
        }
        onDrawWaveform(canvas, data, rect);
    }

    public final void drawSpectrum(Canvas canvas, SpectrumData data, Rect rect) {
        if (spectrumPoints == null || spectrumPoints.length < data.getData().length * 4) {
            spectrumPoints = new float[data.getData().length * 4];
        }
        onDrawSpectrum(canvas, data, rect);
    }

    public abstract void onDrawWaveform(Canvas canvas, WaveData data, Rect rect);

    public abstract void onDrawSpectrum(Canvas canvas, SpectrumData data, Rect rect);
}
