package com.kk.kkyuwen.media;

/**
 * One frame of waveform bytes handed to the renderers.
 */
public class WaveData {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
