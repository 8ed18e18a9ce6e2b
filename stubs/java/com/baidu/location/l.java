package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location client (no location service here), under the names its
 * callers use: it never reports a location.
 */
public class l {
    public l(Context context) {
    }

    // register listener
    public void b(d listener) {
    }

    // set option
    public void a(n option) {
    }

    // start
    public void h() {
    }

    // stop
    public void i() {
    }
}
