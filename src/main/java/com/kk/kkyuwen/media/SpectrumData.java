package com.kk.kkyuwen.media;

/**
 * One frame of FFT bytes handed to the renderers.
 */
public class SpectrumData {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
