/*
 * Stand-in for the recorder's native (JNI) MP3 encoder, which the first commit does not hold.
 * It hands the work on to the pure-Java LAME port de.sciss:jump3r.
 */
package com.kk.kkyuwen.media;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class MP3Encoder {

    private LameEncoder lame;
    private byte[] frame;

    public void initEncoder(int inRate, int channels, int outRate, int kbps, int quality) {
        AudioFormat source = new AudioFormat(inRate, 16, channels, true, false);
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put(LameEncoder.P_BITRATE, kbps);
        settings.put(LameEncoder.P_QUALITY, quality);
        settings.put(LameEncoder.P_VBR, false);
        AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3, outRate, AudioSystem.NOT_SPECIFIED, channels,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false, settings);
        lame = new LameEncoder(source, target);
        frame = new byte[lame.getMP3BufferSize()];
    }

    /** Mono when right is left; returns the bytes written to out, or -1. */
    public int encodeSamples(short[] left, short[] right, int samples, byte[] out) {
        if (lame == null) {
            return -1;
        }
        boolean mono = left == right || lame.getEffectiveChannelMode() == LameEncoder.CHANNEL_MODE_MONO;
        int channels = mono ? 1 : 2;
        byte[] pcm = new byte[samples * 2 * channels];
        for (int i = 0, j = 0; i < samples; i++) {
            j = put(pcm, j, left[i]);
            if (!mono) {
                j = put(pcm, j, right[i]);
            }
        }
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        int chunk = lame.getPCMBufferSize();
        for (int off = 0; off < pcm.length; off += chunk) {
            int n = lame.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), frame);
            if (n < 0) {
                return -1;
            }
            mp3.write(frame, 0, n);
        }
        return copy(mp3.toByteArray(), out);
    }

    public int flushBuffer(byte[] out) {
        if (lame == null) {
            return -1;
        }
        int n = lame.encodeFinish(frame);
        byte[] tail = new byte[Math.max(n, 0)];
        System.arraycopy(frame, 0, tail, 0, tail.length);
        return n < 0 ? -1 : copy(tail, out);
    }

    public void closeEncoder() {
        if (lame != null) {
            lame.close();
            lame = null;
        }
    }

    private static int put(byte[] pcm, int j, short s) {
        pcm[j] = (byte) s;
        pcm[j + 1] = (byte) (s >> 8);
        return j + 2;
    }

    private static int copy(byte[] data, byte[] out) {
        if (data.length > out.length) {
            return -1;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        return data.length;
    }
}
