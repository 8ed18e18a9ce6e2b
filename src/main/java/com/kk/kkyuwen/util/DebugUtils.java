package com.kk.kkyuwen.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Checks that only debuggable builds make loud: they log, and throw where release builds go on.
 */
public class DebugUtils {
    private static final String TAG = "kkyuwen";

    // The manifest's android:debuggable flag of the running app.
    public static boolean isDebuggable() {
        return UserManager.application != null
                && (UserManager.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void throwIfDebuggable() {
        throwIfDebuggableWithMessage("unexpected state");
    }

    public static void throwIfDebuggableWithCode(int code) {
        throwIfDebuggableWithMessage("unexpected code " + code);
    }

    public static void throwIfDebuggableWithMessage(String message) {
        if (isDebuggable()) {
            throw new IllegalStateException(message);
        }
    }

    public static void reportUnexpectedValue(int value) {
        throwIfDebuggableWithMessage("unexpected value " + value);
    }

    public static void log(String message) {
        if (isDebuggable()) {
            Log.d(TAG, message);
        }
    }
}
