/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on a background thread, encodes it to
 * mp3 with MP3Encoder into the output file, and posts spectrum bytes for visualization. The main
 * thread calls prepare, then start, pause, resume and stop, and those calls flip volatile flags
 * that the record thread polls on each pass of its loop. State changes and FFT data travel as
 * Messages through EventHandler, which prepare builds on the main thread, so the listener is
 * called there. The record thread uses audioRecord and the encoder from startRecording until it
 * releases them after the loop.
 */
package com.kk.kkyuwen.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AbiUtils;
import com.kk.kkyuwen.util.DebugUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records microphone audio into an mp3 file and reports FFT data for visualization.
 */
public class Mp3Recorder {

    public static final int STATE_IDLE = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ERROR = 4;

    private static final int CHANNEL_MONO = 1;
    private static final int CHANNEL_STEREO = 2;
    private static final int SAMPLE_RATE = 44100;
    private static final int DEFAULT_BITRATE = 32;
    private static final int DEFAULT_QUALITY = 5;
    /**
     * Number of points fed to FFT.transform, sampled evenly across the PCM buffer; each visualizer
     * array is twice this, 512 bytes.
     */
    private static final int FFT_SIZE = 256;
    private static final int DEFAULT_BUFFER_SIZE = 64;

    private RecordListener listener;
    private String outputPath;

    private RecordThread recordThread;
    private MP3Encoder encoder;
    private AudioRecord audioRecord;

    private int bufferSize;
    private int quality;
    private int bitRate;
    private int visualizeInterval;

    /**
     * Written by the main thread and read by the record thread, hence volatile; frameCounter is
     * touched only on the record thread.
     */
    private volatile boolean paused;
    private volatile boolean error;
    private volatile boolean recording;
    private int frameCounter;

    /**
     * Stays null until prepare succeeds, and start, pause and resume return early while it is
     * null.
     */
    private EventHandler handler;

    /**
     * Only stores the path and picks the FFT interval; nothing is opened until prepare and start.
     */
    public Mp3Recorder(String outputPath) {
        assertMainThread();
        initVisualizeInterval();
        this.outputPath = outputPath;
    }

    /**
     * prepare recorder
     *
     * @return whether prepare success or not
     */
    public boolean prepare() {
        assertMainThread();
        return prepare(DEFAULT_BITRATE, DEFAULT_QUALITY);
    }

    /**
     * prepare recorder
     *
     * @return whether prepare success or not
     */
    public boolean prepare(int bitRate, int quality) {
        assertMainThread();
        // Returns false before touching any other state when the armeabi-v7a ABI is not supported.
        if (!AbiUtils.isAbiSupported("armeabi-v7a")) {
            return false;
        }
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A negative result is the platform's error code for a configuration it cannot record
        // with.
        if (bufferSize < 0) {
            return false;
        }
        this.bitRate = bitRate;
        this.quality = quality;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        } catch (Exception e) {
            // The location reported is this Throwable's own file and line inside prepare, not the
            // point where the constructor failed.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ':' + element.getLineNumber(), e.toString());
            return false;
        }

        // A constructed AudioRecord can still be uninitialised; it is released so its native
        // resources are not kept.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            audioRecord.release();
            return false;
        }

        // Created only on success, so a failed prepare leaves handler null and the control methods
        // do nothing.
        encoder = new MP3Encoder();
        handler = new EventHandler();
        return true;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public int getState() {
        assertMainThread();
        // Checks error, then paused, then recording: a paused session reports STATE_PAUSED, and
        // STATE_ERROR wins even while recording is still true.
        return error ? STATE_ERROR : (paused ? STATE_PAUSED : (recording ? STATE_RECORDING : STATE_IDLE));
    }

    /**
     * start record
     */
    public void start() {
        if (handler == null) {
            return;
        }
        assertMainThread();
        Message message = new Message();
        message.what = EventHandler.MSG_STATE;
        // The listener hears RECORDING before the thread starts. The flag is set here, so a stop
        // issued before the thread reaches its loop is not lost.
        message.obj = STATE_RECORDING;
        handler.sendMessage(message);

        // Clears the error of an earlier session so getState stops reporting STATE_ERROR for the
        // new one.
        error = false;
        recording = true;
        recordThread = new RecordThread();
        recordThread.start();
    }

    /**
     * pause record
     */
    public void pause() {
        if (handler == null) {
            return;
        }
        assertMainThread();
        Message message = new Message();
        message.what = EventHandler.MSG_STATE;
        message.obj = STATE_PAUSED;
        handler.sendMessage(message);
        // The record thread sees this on its next pass, finishes any read in progress, then idles
        // in 10 ms sleeps without reading the microphone.
        paused = true;
    }

    public void resume() {
        if (handler == null) {
            return;
        }
        assertMainThread();
        Message message = new Message();
        message.what = EventHandler.MSG_STATE;
        message.obj = STATE_RECORDING;
        handler.sendMessage(message);
        paused = false;
    }

    public void stop() {
        assertMainThread();
        // The record thread leaves its loop after the current pass, then stops, releases and
        // flushes; stop waits for that, so the file is whole when it returns.
        recording = false;
        paused = false;
        if (recordThread != null) {
            try {
                // Waits at most 3000 ms; an interrupt ends the wait early and the interrupted
                // status is restored for the caller.
                recordThread.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        // IDLE is queued after the join, so it reaches the listener after any ERROR the thread
        // posted before it finished.
        if (handler != null) {
            Message message = new Message();
            message.what = EventHandler.MSG_STATE;
            message.obj = STATE_IDLE;
            handler.sendMessage(message);
        }
    }

    /**
     * Off the main thread this only calls DebugUtils.throwIfDebuggableWithMessage; if that
     * returns, the caller carries on.
     */
    private void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("Must Call in Main Thread!");
        }
    }

    /**
     * Fewer cores mean fewer FFTs: one core sends every 4th buffer, two or three cores every 3rd,
     * four or more every 2nd.
     */
    private void initVisualizeInterval() {
        int core = Runtime.getRuntime().availableProcessors();
        if (core <= 1) {
            visualizeInterval = 4;
        } else if (core <= 3) {
            visualizeInterval = 3;
        } else {
            visualizeInterval = 2;
        }
    }

    /**
     * Constructed without a Looper, so it binds to the thread running prepare; MSG_STATE carries
     * an Integer state and MSG_DATA the bytes from sendVisualization.
     */
    private class EventHandler extends Handler {

        public static final int MSG_STATE = 1;
        public static final int MSG_DATA = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STATE:
                    if (listener != null) {
                        // Unboxes the Integer that was autoboxed when the state constant was
                        // stored in obj.
                        listener.onStateChanged((int) msg.obj);
                    }
                    break;
                case MSG_DATA:
                    if (listener != null) {
                        listener.onVisualizerData((byte[]) msg.obj);
                    }
                    break;
                default:
                    DebugUtils.throwIfDebuggableWithCode(msg.what);
                    break;
            }
        }
    }

    private class RecordThread extends Thread {

        private short[] pcmBuffer;

        @Override
        public void run() {
            super.run();
            // Runs the capture loop at the platform's urgent-audio scheduling priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            FileOutputStream outputStream = null;
            boolean encoderOpen = false;
            try {
                // Creates or truncates the file before capture starts; a failure here goes to the
                // catch, which sets error and posts STATE_ERROR.
                outputStream = new FileOutputStream(new File(outputPath));
                encoder.initEncoder(SAMPLE_RATE, CHANNEL_MONO, SAMPLE_RATE, bitRate, quality);
                // Marks that closeEncoder is owed, so finally closes the encoder only if the
                // normal path did not.
                encoderOpen = true;
                audioRecord.startRecording();
                pcmBuffer = new short[bufferSize];
                // A 128 KiB output area reused for every encode and for the final flush.
                final byte[] mp3Buffer = new byte[131072];

                while (recording) {
                    if (!paused) {
                        final int read = audioRecord.read(pcmBuffer, 0, bufferSize);
                        // A negative count is an AudioRecord error code; the loop ends, but the
                        // stop, release and flush below still run.
                        if (read < 0) {
                            Message message = new Message();
                            message.what = EventHandler.MSG_STATE;
                            message.obj = STATE_ERROR;
                            handler.sendMessage(message);
                            break;
                        }
                        if (read > 0) {
                            sendVisualization();
                            // Only the first read samples are encoded, and the encoded byte count
                            // decides how much of mp3Buffer is written.
                            final int encoded = encoder.encodeSamples(pcmBuffer, pcmBuffer,
                                    read, mp3Buffer);
                            if (encoded < 0) {
                                Message message = new Message();
                                message.what = EventHandler.MSG_STATE;
                                message.obj = STATE_ERROR;
                                handler.sendMessage(message);
                                break;
                            }
                            if (encoded > 0) {
                                outputStream.write(mp3Buffer, 0, encoded);
                            }
                        }
                    } else {
                        // While paused, recording stays true, so the file stays open and resumed
                        // audio is appended to it.
                        Thread.sleep(10);
                    }
                }
                // stop is called only if capture is running; the recorder is then released and
                // nulled so finally does not release it again.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;
                // Writes the encoder's remaining frames into mp3Buffer, and a positive count is
                // appended before finally closes the file.
                final int flushResult = encoder.flushBuffer(mp3Buffer);
                if (flushResult < 0) {
                    Message message = new Message();
                    message.what = EventHandler.MSG_STATE;
                    message.obj = STATE_ERROR;
                    handler.sendMessage(message);
                } else if (flushResult > 0) {
                    outputStream.write(mp3Buffer, 0, flushResult);
                }
                // Cleared before closeEncoder so that, if closing throws, finally does not close
                // it a second time.
                encoderOpen = false;
                encoder.closeEncoder();
            } catch (Exception e) {
                // Any exception, from file writes, the encoder or AudioRecord, marks the recorder
                // errored for getState and notifies the listener.
                error = true;
                Message message = new Message();
                message.what = EventHandler.MSG_STATE;
                message.obj = STATE_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                if (encoderOpen) {
                    encoder.closeEncoder();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        private void sendVisualization() {
            // The counter is never reset, so it keeps counting across sessions.
            frameCounter++;
            if (frameCounter % visualizeInterval == 0) {
                // If pcmBuffer held 4096 shorts, buffer is 8192 bytes, step is 32, and the 256 FFT
                // inputs are every 16th sample.
                byte[] buffer = shortsToBytes(pcmBuffer);
                int step = buffer.length / FFT_SIZE;
                Complex[] complex = new Complex[FFT_SIZE];
                for (int i = 0, index = 0; i < FFT_SIZE; i++) {
                    int low = buffer[index];
                    int hi = buffer[index + 1];
                    index += step;
                    // The mask keeps the low byte unsigned while hi keeps its sign, rebuilding the
                    // signed sample: bytes 0xff, 0xff give 255 | -256 = -1; dividing by 512 maps
                    // -32768..32767 to about -64..64.
                    complex[i] = new Complex((double) (low & 0xff | (hi << 8)) / 512, 0);
                }
                complex = FFT.transform(complex);
                // real and imaginary parts interleaved; slot 1 carries the last real part
                byte[] data = new byte[complex.length * 2];
                data[0] = (byte) complex[0].getRe();
                data[1] = (byte) complex[complex.length - 1].getRe();
                for (int i = 1; i < complex.length - 1; i++) {
                    data[i * 2] = (byte) complex[i].getRe();
                    data[i * 2 + 1] = (byte) complex[i].getIm();
                }
                Message message = new Message();
                message.what = EventHandler.MSG_DATA;
                message.obj = data;
                handler.sendMessage(message);
            }
        }

        /**
         * Little-endian: low byte first; the unsigned shift and mask take the high byte whether or
         * not the sample is negative.
         */
        private byte[] shortsToBytes(short[] data) {
            byte[] buffer = new byte[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                buffer[i * 2] = (byte) (data[i] & 0xff);
                buffer[i * 2 + 1] = (byte) ((data[i] >>> 8) & 0xff);
            }
            return buffer;
        }
    }


    /**
     * Both callbacks run on the thread that called prepare, through EventHandler; onVisualizerData
     * gets a new 512-byte array each time.
     */
    public interface RecordListener {
        void onStateChanged(int state);

        void onVisualizerData(byte[] data);
    }
}
