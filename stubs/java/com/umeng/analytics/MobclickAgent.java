package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng's analytics SDK (no analytics service here): it records nothing.
 */
public class MobclickAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    /**
     * Installs no crash handler, unlike Umeng's SDK, which catches uncaught exceptions when this
     * is on.
     */
    public static void setCatchUncaughtExceptions(boolean on) {
    }

    public static void openActivityDurationTrack(boolean on) {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }
}
