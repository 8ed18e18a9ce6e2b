package com.kk.kkyuwen.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.social.ImportContactsTest;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.stub.BooksApi;
import com.kk.kkyuwen.stub.MainApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app as Android would, with Robolectric as the host. It starts the
 * manifest's launcher activity, runs the main looper with its delays and waits for the app's own
 * threads, follows each activity the app starts, applies the user's steps and saves a PNG of each
 * screen under target/screens/.
 *
 * Steps (-Dsteps, separated by ";"): tap:ID or tap:ID/N (a real tap in the middle of the view, or
 * the Nth view, with that id name), press:ID or press:ID/N (a long press), text:WORD (a tap on the
 * first shown text holding WORD, on its first character), swipe:ID=left|right|up|down (a finger drags across
 * the view), type:ID=TEXT, ime:ID (the keyboard's action key), sms:ID=PHONE (types the SMS code
 * sent to PHONE), js:ID=OBJ.METHOD(ARG) (the script of the page in that WebView calls its
 * bridge), flash:SECONDS (the operator publishes a dynamic splash), relaunch (the user
 * leaves and taps the app's icon again), back, wait:MS. The text of each toast a step shows, the
 * text a share sends, and each request that reaches DownloadManager, is printed. publish:NAME: the
 * operator publishes a newer version of that download package. expire:PHONE: the backend drops
 * that user's sessions.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Start.Places.class)
public class Start {
    // How far one settle runs the app's clock at most, so endless animations still end.
    private static final long SETTLE_MS = 10000;
    // A task due further ahead than this waits for the user (a flash shown for its time): settle
    // stops before it, and wait:MS runs it.
    private static final long USER_MS = 3000;
    private static final File SCREENS = new File("target/screens");

    private Application app;
    private Activity activity;
    // The started activities, the shown one on top, each with the intent that started it.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
    private int shot;
    private final Set<Thread> hostThreads = new HashSet<Thread>();
    // Results that an activity under the shown one finished with, kept for its caller until it shows.
    private final Map<Activity, List<Object[]>> results = new HashMap<Activity, List<Object[]>>();
    private int toastsSeen;
    private int flashes;
    private int downloadsSeen;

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
        toasts();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            log("step: " + step);
            doStep(step);
            boolean goesOn = followStarted(step);
            toasts();
            downloads();
            if (!goesOn) {
                return;
            }
        }
    }

    // The host's part: storage mounted with an SD card beside it (free space is the disk's own),
    // network as Robolectric gives it (connected), media info for every player source, a
    // microphone, a few contacts, a GPS fix in Beijing's Haidian district, and the backend stand-in.
    private void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File primary = Environment.getExternalStorageDirectory();
        File card = new File(primary.getParentFile(), "sdcard1");
        card.mkdirs();
        android.os.storage.StorageManager sm = app.getSystemService(android.os.storage.StorageManager.class);
        for (File volume : new File[] {primary, card}) {
            shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(volume.getName(), volume, volume.getName(),
                    UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(volume == primary).build());
            ShadowStatFs.registerStats(volume, (int) (volume.getTotalSpace() / 4096), (int) (volume.getFreeSpace() / 4096),
                    (int) (volume.getUsableSpace() / 4096));
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.959);
        fix.setLongitude(116.298);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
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
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // the app's own threads that its Application started (the request queue's) are not the host's
            if (t.getClass().getClassLoader() != app.getClass().getClassLoader()) {
                hostThreads.add(t);
            }
        }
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
            if (Intent.ACTION_SEND.equals(next.getAction())) {
                // what the receiving app shows: the subject, where set, and the text
                CharSequence subject = next.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
                log("share: " + (TextUtils.isEmpty(subject) ? "" : subject + " | ")
                        + next.getCharSequenceExtra(Intent.EXTRA_TEXT));
            }
            if (next.getComponent() == null || !startActivity(next)) {
                return false;
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        List<ActivityController<? extends Activity>> shown = new ArrayList<ActivityController<? extends Activity>>(stack);
        for (int i = 0; i < shown.size(); i++) {
            ActivityController<? extends Activity> c = shown.get(i);
            if (c.get() != activity && c.get().isFinishing()) {
                c.destroy();
                stack.remove(c);
                if (i + 1 < shown.size()) {
                    // its caller gets the result when it shows again, as Android delivers it
                    resultFor(shown.get(i + 1).get(), c);
                }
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
            resultFor(activity, closed);
            for (Object[] r : results.get(activity)) {
                try {
                    shadowOf(activity).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
            }
            results.remove(activity);
            stack.peek().restart().resume();
            settle();
            return followStarted(step);
        }
        shoot(step.replaceAll("[^\\p{L}\\p{N}_]+", "_"));
        return true;
    }

    private void resultFor(Activity caller, ActivityController<? extends Activity> finished) {
        results.computeIfAbsent(caller, k -> new ArrayList<Object[]>()).add(new Object[] {finished.getIntent(),
                shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent()});
    }

    private void doStep(String step) throws Exception {
        String[] kv = step.split(":", 2);
        switch (kv[0]) {
            case "tap":
                tap(find(kv[1]));
                break;
            case "press":
                press(find(kv[1]));
                break;
            case "text":
                tapText(kv[1]);
                break;
            case "js": {
                String[] idCall = kv[1].split("=", 2);
                js((WebView) find(idCall[0]), idCall[1]);
                break;
            }
            case "swipe": {
                String[] idWay = kv[1].split("=", 2);
                swipe(find(idWay[0]), idWay[1]);
                break;
            }
            case "ime": {
                // the keyboard's action key, as the text view asks for it (done where it names none)
                TextView v = (TextView) find(kv[1]);
                int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                v.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "flash":
                flash(Integer.parseInt(kv[1]));
                break;
            case "expire":
                // the backend drops that user's sessions, as when the account signs in on another phone
                log("the backend drops the sessions of " + kv[1] + (AccountApi.expire(kv[1]) ? "" : ": it has none"));
                break;
            case "relaunch":
                relaunch();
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
            case "publish":
                // the backend's operator publishes a newer version of that download package
                log("the backend publishes " + kv[1] + " version " + BooksApi.publish(kv[1]));
                break;
            case "back": {
                Dialog dialog = dialog();
                PopupWindow popup = popup();
                if (popup != null) {
                    View root = popup.getContentView().getRootView();
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "wait": {
                // the app's clock moves on, and its sleeping threads get as much real time to wake
                long ms = Long.parseLong(kv[1]);
                long until = System.currentTimeMillis() + ms;
                advance(ms);
                while (System.currentTimeMillis() < until && appThreadSleeps()) {
                    Thread.sleep(20);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    // The shown view with this id name (ID, or ID/N for the Nth of them, as in a list), in a showing
    // popup window first, then in a showing dialog, then in the activity.
    private View find(String idName) {
        String[] nameNth = idName.split("/", 2);
        int id = app.getResources().getIdentifier(nameNth[0], "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        int nth = nameNth.length > 1 ? Integer.parseInt(nameNth[1]) : 1;
        for (View window : windows()) {
            View found = findShown(window, id, new int[] {nth});
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no shown view " + idName);
    }

    // The shown windows' roots, the top one first: a popup window, a dialog, the activity.
    private List<View> windows() {
        List<View> roots = new ArrayList<View>();
        PopupWindow popup = popup();
        if (popup != null) {
            roots.add(popup.getContentView().getRootView());
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    // The shown activity's newest showing dialog, or null: a dialog of a screen underneath is hidden
    // by the shown one, and an older dialog shows again when a newer one closes.
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && ofShown(shown.get(i).getContext())) {
                return shown.get(i);
            }
        }
        return null;
    }

    // The shown activity's showing popup window, or null.
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && ofShown(popup.getContentView().getContext()) ? popup : null;
    }

    // Whether a window's context is the shown activity, or wraps it (as a dialog's theme does).
    private boolean ofShown(Context c) {
        while (c != activity && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == activity;
    }

    // A tap on the first shown text that holds the word, on the word's first character.
    private void tapText(String word) {
        for (View window : windows()) {
            TextView v = findText(window, word);
            if (v != null) {
                int at = v.getText().toString().indexOf(word);
                Layout layout = v.getLayout();
                int line = layout.getLineForOffset(at);
                int x = v.getTotalPaddingLeft() - v.getScrollX() + (int) layout.getPrimaryHorizontal(at);
                int y = v.getTotalPaddingTop() - v.getScrollY();
                int w = (int) Math.max(1, layout.getPaint().measureText(v.getText().toString(), at, at + 1));
                tap(v, new Rect(x, y + layout.getLineTop(line), x + w, y + layout.getLineBottom(line)));
                return;
            }
        }
        throw new IllegalArgumentException("no shown text " + word);
    }

    private static TextView findText(View v, String word) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getLayout() != null
                && ((TextView) v).getText().toString().contains(word)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView f = findText(g.getChildAt(i), word);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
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

    private void tap(View v) {
        tap(v, new Rect(0, 0, v.getWidth(), v.getHeight()));
    }

    // A finger down and up in the middle of the part of the view, through its window.
    private void tap(View v, Rect part) {
        touch(v, part, 50);
    }

    // A finger held past the long-press timeout.
    private void press(View v) {
        touch(v, new Rect(0, 0, v.getWidth(), v.getHeight()), ViewConfiguration.getLongPressTimeout() + 200);
    }

    private void touch(View v, Rect part, long holdMs) {
        v.requestRectangleOnScreen(new Rect(part), true); // scrolled in, as a user would (it moves the rect)
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + part.exactCenterX();
        float y = at[1] + part.exactCenterY();
        long t = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, t, t, x, y);
        if (holdMs > 50) {
            advance(holdMs);
        }
        send(v, MotionEvent.ACTION_UP, t, t + holdMs, x, y);
    }

    // A finger drags across the middle of the view, from one side to the other in 20 moves.
    private void swipe(View v, String way) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float dx = way.equals("left") ? -1 : way.equals("right") ? 1 : 0;
        float dy = way.equals("up") ? -1 : way.equals("down") ? 1 : 0;
        float cx = at[0] + v.getWidth() / 2f;
        float cy = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 20; i++) {
            float f = 0.4f * (i / 10f - 1);
            send(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, t, t + 10 * i,
                    cx + f * dx * v.getWidth(), cy + f * dy * v.getHeight());
            advance(10);
        }
        send(v, MotionEvent.ACTION_UP, t, t + 210, cx + 0.4f * dx * v.getWidth(), cy + 0.4f * dy * v.getHeight());
    }

    // Each event is a new one: a view may keep the one it was given (no recycling).
    private static void send(View v, int action, long downTime, long time, float x, float y) {
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    // The page's script calls its bridge, as OBJ.METHOD(ARG,...): the method of the object the
    // WebView was given under that name that takes that many arguments, a number given to an int
    // parameter as an int, as a script's values are (Robolectric's WebView runs no script).
    private static void js(WebView web, String call) throws ReflectiveOperationException {
        int open = call.indexOf('(');
        String[] objMethod = call.substring(0, open).split("\\.", 2);
        String inside = call.substring(open + 1, call.lastIndexOf(')'));
        String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
        Object bridge = shadowOf(web).getJavascriptInterface(objMethod[0]);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(objMethod[1]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = m.getParameterTypes()[i] == int.class ? Integer.valueOf(args[i]) : args[i];
                }
                m.setAccessible(true); // the bridge's class may be private, as a script reaches it anyway
                m.invoke(bridge, values);
                return;
            }
        }
        throw new NoSuchMethodException(objMethod[1] + " with " + args.length + " arguments on " + objMethod[0]);
    }

    // The backend's operator publishes a dynamic splash shown for the seconds given: a plain image
    // and the event page it opens.
    private void flash(int seconds) {
        Bitmap image = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(255, 140, 0));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        String page = "event.example/flash" + (++flashes) + ".html";
        BackendStub.files().put(page, ("<html><head><meta charset=\"utf-8\"><title>活动</title></head>"
                + "<body><h1>活动</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        MainApi.Flash f = MainApi.addFlash(seconds * 1000, 1, "http://" + page, png.toByteArray());
        log("the backend publishes flash " + f.id + " (" + seconds + " s) opening http://" + page);
    }

    // The user leaves and taps the app's icon again: what is shown finishes, and the launcher
    // activity starts anew in the same process, files, settings and the backend's store kept (the
    // closed screens' dialogs are no longer seen).
    private void relaunch() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            c.get().finish();
            c.pause().stop().destroy();
        }
        results.clear();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the closed screens' last starts are dropped with them
        }
        log("the host starts " + launcherIntent());
        startActivity(launcherIntent());
    }

    // Prints the text of each toast shown since the last call.
    private void toasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            Toast t = shown.get(toastsSeen);
            Object text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            if (text == null && t.getView() != null) {
                List<String> texts = new ArrayList<String>();
                texts(t.getView(), texts);
                text = String.join(" ", texts);
            }
            log("toast: " + text);
        }
    }

    // Prints each request that reached DownloadManager since the last call.
    private void downloads() {
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        for (; downloadsSeen < dm.getRequestCount(); downloadsSeen++) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(downloadsSeen));
            log("download: " + r.getUri() + " to " + r.getDestination());
        }
    }

    private static void texts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    // Runs what is due now, waits for the app's threads, then moves the clock to each next
    // scheduled task, up to SETTLE_MS and none further ahead than USER_MS.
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
            if (next == 0 || next - SystemClock.uptimeMillis() > USER_MS || ran >= SETTLE_MS
                    || shadowOf(app).peekNextStartedActivity() != null) {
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

    // Whether a thread the app started sleeps (Thread.sleep: real time, not the app's clock).
    private boolean appThreadSleeps() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] at = t.getValue();
            if (!hostThreads.contains(t.getKey()) && !t.getKey().isDaemon() && at.length > 0
                    && at[0].getClassName().equals("java.lang.Thread") && at[0].getMethodName().startsWith("sleep")) {
                return true;
            }
        }
        return false;
    }

    // Draws the activity's window, and a showing dialog over it, into target/screens/NN-name.png.
    private void shoot(String what) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        PopupWindow popup = popup();
        if (popup != null) {
            View p = popup.getContentView().getRootView();
            int[] at = new int[2];
            p.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            p.draw(canvas);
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

    // The phone's geocoding service: the host's fix lies in Beijing's Haidian district.
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(java.util.Locale.CHINA);
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            place.setAdminArea("北京市");
            place.setLocality("北京市");
            place.setSubLocality("海淀区");
            return Arrays.asList(place);
        }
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
