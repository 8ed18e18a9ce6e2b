package com.kk.kkyuwen;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The test run's default handler for uncaught exceptions: it prints them. Without one, the app's
 * CrashHandler ends the process, and with it the whole run, when a worker thread left over from an
 * earlier test fails.
 */
public class BackgroundErrors extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
    }
}
