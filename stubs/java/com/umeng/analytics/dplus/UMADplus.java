package com.umeng.analytics.dplus;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng's dplus event SDK (no analytics service here): it records nothing.
 */
public class UMADplus {
    public static void track(Context context, String eventId) {
    }

    public static void track(Context context, String eventId, Map<String, Object> map) {
    }
}
