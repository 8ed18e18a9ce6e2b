/*
 * Shared helpers for the main-screen tests, built on AccountTestBase. Before each test the cached
 * book is replaced by an empty BookDao.Book. main builds MainActivity through setup and idles the
 * main looper. The intent helpers read the started intents one at a time, and each read consumes
 * one.
 */
package com.kk.kkyuwen.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.kk.kkyuwen.account.AccountTestBase;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.util.UserManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Fresh settings and the backend stand-in (AccountTestBase); the main screen started as the splash does. */
abstract class MainTestBase extends AccountTestBase {

    @Before
    public void noBook() {
        UserManager.setDbCache(new BookDao.Book());
    }

    /** Starts the main screen as the splash does. */
    ActivityController<MainActivity> main() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling runs work posted during setup before the test looks at views or intents.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets posted work, such as fragment transactions, finish before
        // the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when none of the remaining intents has the action, having consumed them all.
     */
    static Intent nextStartedOf(String action) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Intents before the match are discarded; with no match all are consumed and the test fails.
     */
    static Intent started(Class<?> c) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + c.getSimpleName());
    }
}
