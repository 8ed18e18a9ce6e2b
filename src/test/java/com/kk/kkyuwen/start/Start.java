package com.kk.kkyuwen.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.kkyuwen.social.ImportContactsTest;
import com.kk.kkyuwen.stub.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app as Android would, with Robolectric as the host. It starts the
 * manifest's launcher activity, runs the main looper with its delays and waits for the app's own
 * threads, follows each activity the app starts, applies the user's steps and saves a PNG of each
 * screen under target/screens/.
 *
 * Steps (-Dsteps, separated by ";"): tap:ID or tap:ID/N (a real tap in the middle of the view, or
 * the Nth view, with that id name), type:ID=TEXT, sms:ID=PHONE (types the SMS code sent to PHONE),
 * back, wait:MS.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    // How far one settle runs the app's clock at most, so endless animations still end.
    private static final long SETTLE_MS = 10000;
    private static final File SCREENS = new File("target/screens");

    private Application app;
    private Activity activity;
    // The started activities, the shown one on top, each with the intent that started it.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
    private int shot;
    private final Set<Thread> hostThreads = new HashSet<Thread>();

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host();
        SCREENS.mkdirs();
        Intent launch = launcherIntent();
        log("the host starts " + launch);
        if (!startActivity(launch)) {
            return;
        }
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            log("step: " + step);
            doStep(step);
            if (!followStarted(step)) {
                return;
            }
        }
    }

    // The host's part: storage mounted (free space is the disk's own), network as Robolectric
    // gives it (connected), media info for every player source, a microphone, a few contacts, and the
    // backend stand-in.
    private void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImportContactsTest.Contacts.NUMBERS.addAll(Arrays.asList("138 0013 8000", "139-0013-9000", "13700137000"));
        Robolectric.setupContentProvider(ImportContactsTest.Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowAudioRecord.setSource(new Microphone());
        try {
            Class.forName("com.kk.kkyuwen.stub.BackendStub").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            log("no backend stand-in in the build");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        hostThreads.addAll(Thread.getAllStackTraces().keySet());
    }

    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    // Starts the activity the intent names, settles and shoots it; false when the class is not
    // in the build.
    @SuppressWarnings("unchecked")
    private boolean startActivity(Intent intent) {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            log(name + " is not in the build yet. The start ends here.");
            return false;
        }
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        activity = controller.setup().get();
        settle();
        shoot("start");
        return true;
    }

    // After a step: goes on to an activity the app started; when the shown one closed, back to the
    // one below it with its result; ends when none is left.
    private boolean followStarted(String step) {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null) {
            log("the app starts " + next);
            if (next.getComponent() == null || !startActivity(next)) {
                return false;
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get() != activity && c.get().isFinishing()) {
                c.destroy();
                it.remove();
            }
        }
        if (activity.isFinishing()) {
            ActivityController<? extends Activity> closed = stack.pop();
            closed.pause().stop().destroy();
            log(activity.getClass().getName() + " finished.");
            if (stack.isEmpty()) {
                log("No activity is left. The start ends here.");
                return false;
            }
            activity = stack.peek().get();
            try {
                shadowOf(activity).receiveResult(closed.getIntent(), shadowOf(closed.get()).getResultCode(),
                        shadowOf(closed.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // it was not started for a result
            }
            stack.peek().restart().resume();
            settle();
            return followStarted(step);
        }
        shoot(step.replaceAll("[^A-Za-z0-9_]+", "_"));
        return true;
    }

    private void doStep(String step) {
        String[] kv = step.split(":", 2);
        switch (kv[0]) {
            case "tap":
                tap(find(kv[1]));
                break;
            case "type": {
                String[] idText = kv[1].split("=", 2);
                ((TextView) find(idText[0])).setText(idText[1]);
                break;
            }
            case "sms": {
                // the code the backend stand-in sent to that phone, read as its owner would
                String[] idPhone = kv[1].split("=", 2);
                ((TextView) find(idPhone[0])).setText(AccountApi.smsCode(idPhone[1]));
                break;
            }
            case "back": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "wait":
                advance(Long.parseLong(kv[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    // The shown view with this id name (ID, or ID/N for the Nth of them, as in a list), in a showing
    // dialog first, then in the activity.
    private View find(String idName) {
        String[] nameNth = idName.split("/", 2);
        int id = app.getResources().getIdentifier(nameNth[0], "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        int nth = nameNth.length > 1 ? Integer.parseInt(nameNth[1]) : 1;
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) {
            found = findShown(dialog.getWindow().getDecorView(), id, new int[] {nth});
        }
        if (found == null) {
            found = findShown(activity.getWindow().getDecorView(), id, new int[] {nth});
        }
        if (found == null) {
            throw new IllegalArgumentException("no shown view " + idName);
        }
        return found;
    }

    private static View findShown(View v, int id, int[] left) {
        if (v.getId() == id && v.isShown() && --left[0] == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id, left);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    // A finger down and up in the middle of the view, through its window.
    private static void tap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled in, as a user would
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    // Runs what is due now, waits for the app's threads, then moves the clock to each next
    // scheduled task, up to SETTLE_MS.
    private void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long ran = 0;
        for (int round = 0; round < 1000; round++) {
            main.idle();
            frame();
            if (waitForAppThreads() && round < 20) {
                continue;
            }
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || ran >= SETTLE_MS || shadowOf(app).peekNextStartedActivity() != null) {
                return;
            }
            long step = Math.max(1, Math.min(next - SystemClock.uptimeMillis(), SETTLE_MS - ran));
            main.idleFor(step, TimeUnit.MILLISECONDS);
            ran += step;
        }
    }

    // What a display does each frame: draws the window, which also moves scrolls and animations on.
    private void frame() {
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    private void advance(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long done = 0; done < ms; done += 100) {
            main.idleFor(Math.min(100, ms - done), TimeUnit.MILLISECONDS);
            frame();
            waitForAppThreads();
        }
    }

    // Waits (real time, up to 5 s) while a thread the app started is running; true when it did.
    private boolean waitForAppThreads() {
        boolean waited = false;
        long until = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < until) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!hostThreads.contains(t) && !t.isDaemon() && t.getState() == Thread.State.RUNNABLE) {
                    busy = true;
                }
            }
            if (!busy) {
                return waited;
            }
            waited = true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return waited;
            }
        }
        return waited;
    }

    // Draws the activity's window, and a showing dialog over it, into target/screens/NN-name.png.
    private void shoot(String what) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File out = new File(SCREENS, String.format("%02d-%s-%s.png", ++shot,
                activity.getClass().getSimpleName(), what));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        log("screen: " + out.getPath());
    }

    // The microphone: a 440 Hz tone at 44.1 kHz, each read taking as long as its samples last.
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private long t;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, t++) {
                data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100));
            }
            try {
                Thread.sleep(size * 1000L / 44100);
            } catch (InterruptedException e) {
                return 0;
            }
            return size;
        }
    }

    private static void log(String s) {
        System.out.println("[start] " + s);
    }
}
