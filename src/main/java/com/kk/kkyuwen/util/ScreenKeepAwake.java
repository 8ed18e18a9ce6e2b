/*
 * Holds a window awake for one timeout at a time, using a main-looper Handler to schedule a single
 * release task.
 */
package com.kk.kkyuwen.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the window's screen on for a while (FLAG_KEEP_SCREEN_ON), then lets it sleep again.
 */
public class ScreenKeepAwake {

    private final Window window;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            release();
        }
    };

    public ScreenKeepAwake(Window window) {
        this.window = window;
    }

    /**
     * Any pending release is cancelled first, so calling again restarts the timer: acquire(5000)
     * and then acquire(5000) three seconds later keeps the screen on until eight seconds after the
     * first call.
     */
    public void acquire(long timeoutMs) {
        handler.removeCallbacks(releaseTask);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.postDelayed(releaseTask, timeoutMs);
    }

    /**
     * Also cancels the scheduled task, so an early release leaves no stray callback that would
     * fire later.
     */
    public void release() {
        handler.removeCallbacks(releaseTask);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
