/*
 * Tests Mp3Recorder against a fake microphone and supplies that microphone to RecordTabTest.
 * feedTone resets SAMPLES and installs a ShadowAudioRecord source that returns a 440 Hz tone at
 * 44100 samples per second. The source sleeps as long as the samples would last, so SAMPLES grows
 * only while a recorder is reading. mp3Frames walks the written file header by header to count
 * frames, and the tests compare that count with SAMPLES.
 */
package com.kk.kkyuwen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kk.kkyuwen.media.Mp3Recorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /** Samples the microphone gave, paced like a real one: a 440 Hz tone. */
    static final AtomicLong SAMPLES = new AtomicLong();

    static void feedTone() {
        SAMPLES.set(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                long t = SAMPLES.get();
                for (int i = 0; i < size; i++) {
                    // The sine continues from the running count t, so successive reads join
                    // without a jump; 8000 keeps the amplitude well inside the short range.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (t + i) / 44100));
                }
                try {
                    // Sleeps as long as the samples last: 22050 samples sleep 500 ms.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 and leaves SAMPLES unchanged.
                    return 0;
                }
                SAMPLES.addAndGet(size);
                return size;
            }
        });
    }

    /** MPEG-1 layer III frames in the file (each holds 1152 samples); -1 if one is broken. */
    static int mp3Frames(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int frames = 0;
        for (int i = 0; i + 4 <= b.length; frames++) {
            // A header starts with 0xFF and then 0xFA or 0xFB, the MPEG-1 layer III sync pattern
            // with or without CRC. Anything else fails the parse.
            if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xfe) != 0xfa) {
                return -1;
            }
            // Frame length is 144000 × bitrate / 44100 plus the padding bit. At 128 kbps without
            // padding that is 18432000 / 44100 = 417 bytes.
            i += 144000 * kbps[(b[i + 2] & 0xf0) >> 4] / 44100 + ((b[i + 2] >> 1) & 1);
        }
        return frames;
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Paused time is left out, and when stop returns the file holds every sample as whole frames. */
    @Test
    public void pauseLeavesOutAndStopFlushes() throws Exception {
        feedTone();
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(app.getFilesDir(), "take.mp3");
        Mp3Recorder recorder = new Mp3Recorder(out.getPath());
        assertTrue(recorder.prepare());
        recorder.start();
        assertEquals(Mp3Recorder.STATE_RECORDING, recorder.getState());
        // A read here takes half a second (the host's minimum buffer).
        Thread.sleep(1200);
        recorder.pause();
        assertEquals(Mp3Recorder.STATE_PAUSED, recorder.getState());
        // The 700 ms wait lets a read already under way end before the count is taken. After that,
        // no sample may arrive in the next 600 ms.
        Thread.sleep(700);
        long atPause = SAMPLES.get();
        Thread.sleep(600);
        assertEquals(atPause, SAMPLES.get());
        recorder.resume();
        Thread.sleep(1200);
        recorder.stop();
        assertEquals(Mp3Recorder.STATE_IDLE, recorder.getState());

        int frames = mp3Frames(out);
        // If SAMPLES reached 110250, 95 whole frames are expected, and the file may differ from
        // that by up to 3.
        long expected = SAMPLES.get() / 1152;
        assertTrue(frames + " frames for " + expected, Math.abs(frames - expected) <= 3);
    }

    /** A stop right after start is not lost: the thread ends and the file is closed. */
    @Test
    public void stopRightAfterStartEnds() throws Exception {
        feedTone();
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "short.mp3");
        Mp3Recorder recorder = new Mp3Recorder(out.getPath());
        assertTrue(recorder.prepare());
        recorder.start();
        recorder.stop();
        long after = SAMPLES.get();
        // The count must stay the same for 200 ms after stop, and the file must parse without a
        // broken header; zero frames also passes.
        Thread.sleep(200);
        assertEquals(after, SAMPLES.get());
        assertTrue(mp3Frames(out) >= 0);
    }
}
