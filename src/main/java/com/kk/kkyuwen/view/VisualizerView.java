package com.kk.kkyuwen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.kk.kkyuwen.media.AudioRenderer;
import com.kk.kkyuwen.media.SpectrumData;
import com.kk.kkyuwen.media.WaveData;

import java.util.HashSet;
import java.util.Set;

/**
 * A class that draws visualizations of data received from a
 * {@link Visualizer}.
 * <p>
 * Call {@link #linkPlayer(MediaPlayer)} to connect the capture and start displaying the
 * visualization.
 */
public class VisualizerView extends View {

    public static final String TAG = "VisualizerView";

    Visualizer visualizer;

    private byte[] waveform;

    private byte[] fft;

    /**
     * As a HashSet, adding the same renderer twice keeps one copy, and the order in which
     * renderers draw is not fixed.
     */
    private Set<AudioRenderer> renderers;
    private WaveData waveData = null;
    private SpectrumData fftData = null;
    private Rect bounds = new Rect();
    private Matrix matrix = new Matrix();
    private Paint overlayPaint = new Paint();
    private Paint fadePaint = new Paint();

    /** Flash next draw */
    boolean flashPending = false;

    Bitmap bitmap;
    Canvas canvas;

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs);

        initPaints();
    }

    /** Set up paint objects */
    private void initPaints() {
        // Nothing is drawn from either array until setWaveform or setFft supplies one.
        waveform = null;
        fft = null;

        // Overlay paint for flashing
        overlayPaint.setColor(Color.argb(122, 255, 255, 255));

        // Fade out painter: multiplied over the previous frame on each draw
        fadePaint.setColor(Color.argb(238, 255, 255, 255));
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        renderers = new HashSet<AudioRenderer>();
    }

    /**
     * Links the visualizer to a player
     */
    public void linkPlayer(MediaPlayer player) {
        // Fails fast here instead of inside getAudioSessionId.
        if (player == null) {
            throw new NullPointerException("Cannot link to null MediaPlayer");
        }

        release();
        visualizer = new Visualizer(player.getAudioSessionId());
        // Use the largest supported capture size
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        VisualizerCaptureListener captureListener = new VisualizerCaptureListener(this);
        // The rate is in millihertz, set to half the maximum. The two true arguments request both
        // waveform and FFT callbacks.
        visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2,
                true, true);
        visualizer.setEnabled(true);

        // Replaces any completion listener already set on the player.
        player.setOnCompletionListener(new VisualizerCompletionListener(this));
    }

    /**
     * Adds a renderer to visualize.
     */
    public void addRenderer(AudioRenderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    /**
     * Clears all renderers
     */
    public void clearRenderers() {
        renderers.clear();
    }

    /**
     * Call to release the resources used by VisualizerView.
     */
    public void release() {
        // Does nothing when linkPlayer was never called.
        if (visualizer != null)
            visualizer.release();
    }

    /**
     * Pass waveform data to the visualizer.
     */
    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    /**
     * Pass FFT data to the visualizer.
     */
    public void setFft(byte[] fft) {
        this.fft = fft;
        invalidate();
    }

    /**
     * Flashes the visualizer on the next draw.
     */
    public void flash() {
        flashPending = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas gc) {
        super.onDraw(gc);
        bounds.set(0, 0, getWidth(), getHeight());

        // The offscreen bitmap is sized from the first canvas drawn to and kept for later frames.
        // Renderers draw into it, and it is copied to gc at the end.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(gc.getWidth(), gc.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (canvas == null)
            canvas = new Canvas(bitmap);
        canvas.drawColor(0);

        if (waveform != null) {
            // Each wrapper is created once and refilled with every new array.
            if (waveData == null)
                waveData = new WaveData();

            waveData.setData(waveform);
            // Every renderer draws the waveform before any spectrum is drawn.
            for (AudioRenderer r : renderers) {
                r.drawWaveform(canvas, waveData, bounds);
            }
        }

        if (fft != null) {
            if (fftData == null)
                fftData = new SpectrumData();

            fftData.setData(fft);
            for (AudioRenderer r : renderers) {
                r.drawSpectrum(canvas, fftData, bounds);
            }
        }

        canvas.drawPaint(fadePaint);

        // Cleared before drawing, so the roughly half-opaque white overlay (alpha 122 of 255)
        // lands on exactly one frame.
        if (flashPending) {
            flashPending = false;
            canvas.drawPaint(overlayPaint);
        }

        // With an identity matrix, the bitmap is copied 1:1 from the top-left corner.
        matrix.reset();
        gc.drawBitmap(bitmap, matrix, null);
    }

}
