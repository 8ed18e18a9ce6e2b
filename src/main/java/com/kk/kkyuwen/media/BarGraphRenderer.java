/*
 * Draws spectrum frames only; onDrawWaveform draws nothing. It takes one bin out of every
 * divisions, writes both end points of that bin's bar into the inherited spectrumPoints array, and
 * then draws all bars with one drawLines call.
 */
package com.kk.kkyuwen.media;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the spectrum as vertical bars rising from the bottom, one bar per `divisions` FFT bins.
 * The data is in Visualizer.getFft layout: re/im byte pairs.
 */
public class BarGraphRenderer extends AudioRenderer {
    private final int divisions;
    private final Paint paint;

    public BarGraphRenderer(int divisions, Paint paint) {
        this.divisions = divisions;
        this.paint = paint;
    }

    @Override
    public void onDrawWaveform(Canvas canvas, WaveData data, Rect rect) {
    }

    @Override
    public void onDrawSpectrum(Canvas canvas, SpectrumData data, Rect rect) {
        byte[] fft = data.getData();
        int bins = fft.length / 2;
        for (int i = 0; i < bins / divisions; i++) {
            int k = i * divisions;
            byte re = fft[k * 2];
            byte im = fft[k * 2 + 1];
            // Magnitude is the squared sum of the bin's two bytes, shown as 10·log10 decibels, and
            // each decibel raises the bar by 4 pixels. For example, re 10 and im 0 give 100, which
            // is 20 dB, so the top of the bar sits 80 pixels above the bottom; a zero bin gets
            // zero height.
            float magnitude = re * re + im * im;
            int db = magnitude > 0 ? (int) (10 * Math.log10(magnitude)) : 0;
            // The bars are spread evenly across the width. With 64 bytes and divisions 4 there are
            // 32 bins and 8 bars, at x = 0, w/8, 2w/8 and so on.
            float x = rect.width() * i / (float) (bins / divisions);
            spectrumPoints[i * 4] = x;
            spectrumPoints[i * 4 + 2] = x;
            spectrumPoints[i * 4 + 1] = rect.height();
            spectrumPoints[i * 4 + 3] = rect.height() - db * 4;
        }
        // The count is in floats, four per bar: x and y for each end.
        canvas.drawLines(spectrumPoints, 0, bins / divisions * 4, paint);
    }
}
