/*
 * Exercises the record tab of MainActivity end to end: picking a lesson, reading it aloud,
 * pausing, finishing, uploading, sharing, cancelling and leaving. setUp feeds the fake microphone,
 * installs book 1, clears recordings and turns on the first-time hint. It then builds
 * MainActivity, waits for its database read, opens the tab and waits for the lesson list. Two
 * clocks are in play: Thread.sleep gives the recorder thread real time to pull samples from
 * RecorderTest's tone, while clock advances the main looper so UI delays and animations run.
 * Native graphics mode lets spectrumShows read real pixels from the visualizer.
 */
package com.kk.kkyuwen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.lesson.LessonTest;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.provider.LocalRecordTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTabTest {

    private FragmentActivity activity;

    /** Book 1 of the bundled book.db as the current book, where the splash would have copied it. */
    static void currentBook(Application app) throws Exception {
        // The trailing slash matters because callers append paths directly, as SettingsTest does
        // with getCacheDir() + "dict/".
        UserManager.setCacheDir(app.getFilesDir().getPath() + "/");
        File dict = new File(app.getFilesDir(), "dict");
        dict.mkdirs();
        // Copies the asset over any earlier copy, so each test starts from the bundled book.
        try (InputStream in = app.getAssets().open("book.db")) {
            Files.copy(in, new File(dict, "book.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Only the id is set on the cached book; its other fields keep their defaults.
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        UserManager.setDbCache(book);
    }

    static void clock(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due, without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() throws Exception {
        // The tone source must be in place before any recorder reads, and tearDown removes it.
        RecorderTest.feedTone();
        Application app = RuntimeEnvironment.getApplication();
        currentBook(app);
        UploadTest.noRecordings(app);
        SettingDao.setCurrentBookId(app, 1);
        // With the first-time flag on, picksALessonAndReadsItsText can see the hint and dismiss
        // it.
        SettingDao.setRecordFirstPrompt(app, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity reads the current book on the database worker; a read queued after it answers after it.
        final boolean[] read = new boolean[1];
        AsyncDictDatabase.getInstance(app).requestGetIntSetting(0, app, (code, result) -> read[0] = true);
        UploadTest.waitFor(() -> read[0]);
        // The record tab is opened only once the current book has been read, so the tab lists that
        // book's lessons.
        view(R.id.main_record_button).performClick();
        // The list view may only appear after the tap, so the wait checks that it exists before
        // reading its count.
        UploadTest.waitFor(() -> view(R.id.record_kewen_list) != null
                && ((ListView) view(R.id.record_kewen_list)).getCount() > 0);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void startReading() throws InterruptedException {
        // The ready button leads into recording after a delay on the looper. 1500 ms of clock is
        // expected to show the recording and text lines and hide the tab line.
        view(R.id.record_ready_button).performClick();
        clock(1500);
        assertEquals(View.VISIBLE, view(R.id.record_recording_line).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.record_kewen_text_line).getVisibility());
        assertEquals(View.GONE, view(R.id.main_tab_line).getVisibility());
    }

    /** Whether the visualizer draws anything: it stays clear until the recorder hands it a spectrum. */
    private boolean spectrumShows() {
        View v = view(R.id.visualizer_view);
        // createBitmap needs a laid-out view, because a zero width or height throws.
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                // Any pixel that is not fully transparent counts as drawn.
                if (Color.alpha(shot.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The lesson chosen, recorded with a pause, is saved as an MP3 take and offered for upload. */
    @Test
    public void readsALessonIntoASavedTake() throws Exception {
        // 春晓 is the lesson selected on entry, before any tap.
        assertEquals("春晓", ((TextView) view(R.id.record_catalog_text)).getText().toString());
        assertFalse(spectrumShows());
        startReading();
        // This gives the recorder thread real time to read from the tone at its real-time pace.
        // Then 100 ms of clock lets the visualizer redraw with the spectrum.
        Thread.sleep(1200);
        clock(100);
        assertTrue(spectrumShows());
        // The first tap pauses. The prompt changes at once, but the button label becomes
        // record_resume only after the looper runs.
        view(R.id.record_pause_button).performClick();
        assertEquals(activity.getString(R.string.record_paused_text),
                ((TextView) view(R.id.record_prompt_text)).getText().toString());
        clock(100);
        assertEquals(activity.getString(R.string.record_resume),
                ((TextView) view(R.id.record_pause_button)).getText().toString());
        // The second tap resumes. After 600 ms of real reading and 2000 ms of clock, the timer
        // must have moved off 00:00.
        view(R.id.record_pause_button).performClick();
        Thread.sleep(600);
        clock(2000);
        assertFalse("00:00".equals(((TextView) view(R.id.record_time_text)).getText().toString()));
        // The table is checked right after this tap, so the take is expected to be stored by the
        // time the click returns.
        view(R.id.record_finish_button).performClick();

        List<LocalRecordInfo> takes = LocalRecordTable.getAll(activity);
        assertEquals(1, takes.size());
        assertEquals(101, takes.get(0).mKewenId);
        // More than 10 frames means at least 11520 samples, about 0.26 s at 44100 Hz.
        assertTrue(RecorderTest.mp3Frames(new File(takes.get(0).localFile)) > 10);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The upload sheet is recognised by its view flipper.
        assertTrue(sheet.findViewById(R.id.upload_viewflipper) != null);
        // After 1500 ms of clock the tab is back in its ready state with the tab line shown.
        clock(1500);
        assertEquals(View.VISIBLE, view(R.id.record_ready_line).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_tab_line).getVisibility());
    }

    /**
     * The first-time hint goes once tapped; a picked lesson's text opens full screen (the tab line hidden), a tap on a
     * character looks it up, a tap beside the characters closes the text.
     */
    @Test
    public void picksALessonAndReadsItsText() throws Exception {
        // The character dialog needs the dictionary database, copied from the source assets into
        // the same dict folder as book.db.
        Files.copy(new File("src/main/assets/zidian_yuwen.db").toPath(),
                new File(activity.getFilesDir(), "dict/zidian_yuwen.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        View hint = view(R.id.record_first_prompt_line);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        ListView list = (ListView) view(R.id.record_kewen_list);
        // Row 1 is the second lesson, 静夜思. The click goes to a freshly inflated row, so the
        // selection comes from that row's own click handling.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("静夜思", ((TextView) view(R.id.record_catalog_text)).getText().toString());

        view(R.id.record_catalog_text).performClick();
        // 800 ms of clock lets the full-screen text finish opening.
        clock(800);
        assertEquals(View.VISIBLE, view(R.id.record_kewen_text_line).getVisibility());
        View text = view(R.id.record_kewen_text_line);
        assertEquals("静夜思", ((TextView) view(R.id.kewen_text_zhengwen_kewen_name)).getText().toString());
        assertEquals("李白", LessonTest.line(text, "李白").getText().toString().trim()); // as it reads, without its mark
        assertEquals(View.GONE, view(R.id.main_tab_line).getVisibility());
        TextView verses = LessonTest.line(text, "疑是地上霜");
        // Taps the character at its index inside the verse line. The dialog fills in later, hence
        // the wait.
        LessonTest.tap(verses, verses.getText().toString().indexOf("地"));
        UploadTest.waitFor(() -> LessonTest.dialogText(R.id.hanzi_dialog_text_big_word).equals("地"));
        ShadowDialog.getLatestDialog().dismiss();
        int[] at = new int[2];
        text.getLocationInWindow(at);
        float x = at[0] + 5; // beside the centred lines
        // Vertical middle of the text, 5 px in from its left edge, outside the centred lines.
        float y = at[1] + text.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        text.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 40 ms after the down, which keeps it a short tap.
        text.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        clock(600);
        // isShown is checked rather than visibility, so the text also counts as closed if a parent
        // is hidden.
        assertFalse(view(R.id.record_kewen_text_line).isShown());
        assertEquals(View.VISIBLE, view(R.id.main_tab_line).getVisibility());
    }

    /** The uploaded take goes to each platform with the reader, the lesson and a link to the recording. */
    @Test
    public void sharesTheUploadedTake() throws Exception {
        // This test needs the stub for the upload, so it starts its own and stops it in finally
        // even when an assertion fails.
        BackendStub stub = BackendStub.start();
        try {
            UploadTest.logIn();
            startReading();
            // 600 ms of real reading and 1100 ms of clock give the take some length before
            // finishing.
            Thread.sleep(600);
            clock(1100);
            view(R.id.record_finish_button).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.upload_start_btn_step_1).performClick();
            final ViewFlipper flipper = (ViewFlipper) sheet.findViewById(R.id.upload_viewflipper);
            // The test waits for child 2 of the flipper after starting the upload, then clicks the
            // share rows on the same sheet.
            UploadTest.waitFor(() -> flipper.getDisplayedChild() == 2);
            String vid = LocalRecordTable.getAll(activity).get(0).serverVid;
            int[] targets = {R.id.relative_weixin_circle, R.id.relative_weixin, R.id.relative_sina_weibo,
                    R.id.relative_qzone, R.id.relative_qq};
            // Gives the expected package for each target, in the same order; both weixin rows go
            // to the same app.
            String[] apps = {"com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.qzone", "com.tencent.mobileqq"};
            for (int i = 0; i < targets.length; i++) {
                sheet.findViewById(targets[i]).performClick();
                Intent sent = shadowOf(activity).getNextStartedActivity();
                // A share intent may name an explicit component or only a package, and whichever
                // is present is compared.
                assertEquals(apps[i], sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage());
                String text = sent.getStringExtra(Intent.EXTRA_TEXT);
                // Each text must name the reader and the lesson and link both uid and vid.
                assertTrue(text, text.contains("小明朗读了《春晓》") && text.contains("uid=u1") && text.contains("vid=" + vid));
            }
        } finally {
            stub.stop();
        }
    }

    /** Cancel (and back) asks first: going on keeps recording, discarding drops the take. */
    @Test
    public void cancelAsksBeforeDroppingTheTake() throws Exception {
        startReading();
        // Back while recording asks just as cancel does, and the negative button keeps recording.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(View.VISIBLE, view(R.id.record_recording_line).getVisibility());
        view(R.id.record_cancel_button).performClick();
        // The positive button discards the take: the tab returns to ready, no row is stored, and
        // the record folder is empty or absent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        clock(1500);
        assertEquals(View.VISIBLE, view(R.id.record_ready_line).getVisibility());
        assertTrue(LocalRecordTable.getAll(activity).isEmpty());
        File[] left = activity.getExternalFilesDir("record").listFiles();
        // listFiles returns null when the folder does not exist, and that case also passes.
        assertFalse(left != null && left.length > 0);
    }

    /** Leaving the tab while recording releases the recorder and drops the take; the tab line is back. */
    @Test
    public void leavingTheTabReleasesTheRecorder() throws Exception {
        startReading();
        // Switches to the found tab while recording.
        view(R.id.main_found_button).performClick();
        clock(1500);
        // The sample count is read after leaving. 700 ms of real time exceeds one half-second
        // read, so a recorder still reading would have added samples.
        long after = RecorderTest.SAMPLES.get();
        Thread.sleep(700);
        assertEquals(after, RecorderTest.SAMPLES.get());
        assertEquals(View.VISIBLE, view(R.id.main_tab_line).getVisibility());
        assertTrue(LocalRecordTable.getAll(activity).isEmpty());
    }
}
