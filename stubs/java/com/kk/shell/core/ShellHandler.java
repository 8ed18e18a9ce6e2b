package com.kk.shell.core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the maker's shell library (no shell host here): attaching does nothing and going
 * back closes the activity.
 */
public class ShellHandler {
    public static void attach(Context context) {
    }

    public static void handleBack(Activity activity, int code) {
        activity.finish();
    }
}
