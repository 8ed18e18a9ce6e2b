/*
 * Computes a float y for an integer x from two integer points (x1, y1) and (x2, y2).
 */
package com.kk.kkyuwen.util;

public class Interpolation {
    public static float interpolate(int x, int x1, int x2, int y1, int y2) {
        float y;
        // Through the origin, x=4 with points (0,0) and (10,5) gives 5*4/10 = 2.
        if (x1 == 0 && y1 == 0) {
            // integer arithmetic before widening to float
            y = (y2 - y1) * x / (x2 - x1);
        } else {
            float a = (float) (x1 - x2 - y1 + y2);
            // A zero denominator here or at x_s returns x unchanged.
            if (a == 0) {
                y = x;
            } else {
                float b = (float) (y2 * x1 - y2 * y1 - y1 * x2 + y1 * y2);
                float c = b / a;
                float x_s = x1 - c;
                if (x_s == 0) {
                    y = x;
                } else {
                    y = (x1 * c - x * c - c * y1 + y1 * x) / x_s;
                }
            }
        }
        return y;
    }
}
