/*
 * Holds an immutable complex value; FFT reads the parts through the getters and creates new
 * instances for every result.
 */
package com.kk.kkyuwen.media;

/**
 * A complex number for the FFT.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double getRe() {
        return re;
    }

    public double getIm() {
        return im;
    }
}
