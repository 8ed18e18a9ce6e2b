/*
 * Computes the discrete Fourier transform recursively: it splits the input into even- and
 * odd-indexed halves, transforms each half, and then combines the two results.
 */
package com.kk.kkyuwen.media;

/**
 * Radix-2 fast Fourier transform; the length must be a power of two.
 */
public class FFT {

    public static Complex[] transform(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        Complex[] even = new Complex[n / 2];
        Complex[] odd = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            even[k] = x[2 * k];
            odd[k] = x[2 * k + 1];
        }
        Complex[] e = transform(even);
        Complex[] o = transform(odd);
        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            // Each odd result is rotated by e^(-2πik/n), then added to and subtracted from the
            // even result to fill slots k and k + n/2. With n = 2 and k = 0 the angle is 0, so y0
            // = x0 + x1 and y1 = x0 − x1.
            double angle = -2 * Math.PI * k / n;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            double re = cos * o[k].getRe() - sin * o[k].getIm();
            double im = cos * o[k].getIm() + sin * o[k].getRe();
            y[k] = new Complex(e[k].getRe() + re, e[k].getIm() + im);
            y[k + n / 2] = new Complex(e[k].getRe() - re, e[k].getIm() - im);
        }
        return y;
    }
}
