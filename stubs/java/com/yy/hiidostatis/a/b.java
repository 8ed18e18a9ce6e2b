package com.yy.hiidostatis.a;

import android.app.Activity;
import android.content.Context;

import com.yy.hiidostatis.defs.e.ah;

/**
 * Stand-in for the Hiido statistics SDK (no statistics service here), under the names its callers
 * use: it records nothing and has no device id.
 */
public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    // options
    public void a(a_2 options) {
    }

    // start
    public void a(Context context, String appId, String from, String channel, o timeSource) {
    }

    // device id
    public String d(Context context) {
        return "";
    }

    // resume
    public void a(long uid, Activity activity) {
    }

    // pause
    public void a(Activity activity, b_2 mode) {
    }

    // event
    public void c(long uid, String eventId) {
    }

    // event with properties
    public void a(long uid, String eventId, String label, ah props) {
    }

    public static class a_2 {
        public boolean k;
    }

    public enum b_2 {
        REPORT_ON_FUTURE_RESUME
    }
}
