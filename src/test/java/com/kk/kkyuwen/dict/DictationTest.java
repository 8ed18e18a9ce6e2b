/*
 * Robolectric tests drive DictationActivity through its read-out and check what is heard and
 * shown. Each test calls install for the dictionary databases and grade to cache a book of a
 * chosen grade, and most call recordPlays so every sound given to a shadow MediaPlayer is logged
 * with the clock, a kind code and the thread. start saves the dictation settings through settings
 * and builds the activity from a one-word intent; begin taps away the first-use prompt and presses
 * start. run then advances the main looper in 50 ms steps, with short real sleeps so the reading
 * thread, which runs outside the looper, can keep up. played filters the log to the activity's own
 * speech thread, so sounds from other threads don't count.
 */
package com.kk.kkyuwen.dict;

import static com.kk.kkyuwen.dict.DictFixture.install;
import static com.kk.kkyuwen.dict.DictFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.activity.DictationActivity;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Dictation: the words of the pupil's level, the read-out sequence, its stop, the settings, the result. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {

    /** Each sound a player was given: the clock, 0 prefix, 1 a syllable, 2 suffix, the playing thread. */
    private final List<long[]> plays = new ArrayList<long[]>();

    /**
     * Sources are compared with equals against these two resource URIs; any other source,
     * including a prefix or suffix given under a different URI, is logged as kind 1.
     */
    private void recordPlays() {
        String raw = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        DataSource prefix = DataSource.toDataSource(raw + R.raw.prefix);
        DataSource suffix = DataSource.toDataSource(raw + R.raw.suffix);
        // The provider runs on whichever thread prepares the player, so the shared log is guarded
        // by its own monitor, the same lock played and the restart test take.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            synchronized (plays) {
                plays.add(new long[] {SystemClock.uptimeMillis(), source.equals(prefix) ? 0 : source.equals(suffix) ? 2 : 1,
                        Thread.currentThread().getId()});
            }
            // Every sound reports a 300 ms duration and no preparation delay; that 300 ms is the
            // extra term in the timing checks further down.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    /** The kinds of sound this dictation's reading thread played, in order. */
    private List<Long> kinds(DictationActivity a) {
        List<Long> out = new ArrayList<Long>();
        // Kind -1 keeps every entry, so this is the full prefix, syllable and suffix sequence in
        // logging order.
        for (long[] p : played(a, -1)) {
            out.add(p[1]);
        }
        return out;
    }

    /** The sounds of one kind (-1: all) this dictation's reading thread played. */
    private List<long[]> played(DictationActivity a, int kind) {
        // The result is copied under the lock, so a sound the reading thread logs meanwhile cannot
        // disturb the iteration.
        synchronized (plays) {
            List<long[]> out = new ArrayList<long[]>();
            for (long[] p : plays) {
                // getSpeechThread is cast to Thread and its id is matched against the id recorded
                // in recordPlays, tying entries to this activity alone.
                if ((kind < 0 || p[1] == kind) && p[2] == ((Thread) a.getSpeechThread()).getId()) {
                    out.add(p);
                }
            }
            return out;
        }
    }

    /**
     * Only gradeId varies between tests; book 1 matches the mBookId of every word the tests
     * dictate.
     */
    private static void grade(int gradeId) {
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        book.gradeId = gradeId;
        book.term = 1;
        book.pressId = 1;
        UserManager.setDbCache(book);
    }

    private static DictationActivity start(int expressions) {
        // 天 is the word whose groups differ by level, as the level test relies on.
        return start("天", "tiān", expressions);
    }

    /**
     * repeatNumber 2 means two readings of each group; interval is the per-stroke figure behind
     * the long pause checked in the reading test.
     */
    private static void settings(int expressions, int interval) {
        SettingDao.DictationSettings s = SettingDao.getDictationSettings(RuntimeEnvironment.getApplication());
        s.expressionCount = expressions;
        s.repeatNumber = 2;
        s.interval = interval;
        s.type = SettingDao.DICTATION_MODE_WRITE;
        SettingDao.setDictationSettings(RuntimeEnvironment.getApplication(), s);
        // the first-use prompt shows, so nothing starts before the start button
        SettingDao.setDictationFirstPrompt(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * The activity gets one Dictation and picks the word groups itself; setup() carries it through
     * create, start and resume.
     */
    private static DictationActivity start(String zi, String pinyin, int expressions) {
        settings(expressions, 1800);
        Word w = new Word(zi);
        w.mWordPinyin = pinyin;
        w.mBookId = 1;
        w.mKewenName = "天地人";
        ArrayList<Dictation> words = new ArrayList<Dictation>();
        words.add(new Dictation(w));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DictationActivity.class);
        i.putParcelableArrayListExtra("words", words);
        return Robolectric.buildActivity(DictationActivity.class, i).setup().get();
    }

    /**
     * The view under the id must be a TextView, or the cast throws.
     */
    private static String text(DictationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the app's clock forward, letting the reading thread keep up. */
    private static void run(long ms) throws Exception {
        // run(1000), for example, makes 20 steps of 50 ms looper time with a 3 ms real sleep each,
        // about 60 ms of wall time per simulated second.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(3);
        }
    }

    /** The first-use prompt tapped away, 开始, and (if asked) the first syllable heard. */
    private void begin(DictationActivity a, boolean untilHeard) throws Exception {
        ((android.view.ViewGroup) a.findViewById(R.id.dictation_first_prompt_line)).getChildAt(0).performClick();
        // With untilHeard false the loop never runs; otherwise it waits up to 40 x 200 ms, 8 s of
        // app time, for the first syllable.
        a.findViewById(R.id.dictation_start_text).performClick();
        for (int i = 0; untilHeard && i < 40 && played(a, 1).isEmpty(); i++) {
            run(200);
        }
    }

    /** Word groups are picked up to the book's grade: 天 has two of level 1 and one more of level 4. */
    @Test
    public void wordGroupsFollowTheGradeLevel() throws Exception {
        install("voice");
        grade(1);
        final DictationActivity first = start(3);
        // The length text fills in only after the groups load, so its being non-empty marks the
        // screen ready.
        waitFor(() -> text(first, R.id.dictation_length_text).length() > 0);
        assertEquals("1/2", text(first, R.id.dictation_length_text));
        // The grade changes in the cached book before the second activity is built; the first is
        // not touched.
        grade(4);
        final DictationActivity fourth = start(3);
        waitFor(() -> text(fourth, R.id.dictation_length_text).length() > 0);
        assertEquals("1/3", text(fourth, R.id.dictation_length_text));
    }

    /** Prefix, the word group read twice (a pause after each reading), suffix, then the result. */
    @Test
    public void readsEachWordTheSetNumberOfTimesThenShowsTheResult() throws Exception {
        install("voice");
        grade(1);
        recordPlays();
        // Expression count 1 keeps a single group.
        final DictationActivity a = start("春", "chūn", 1);
        waitFor(() -> text(a, R.id.dictation_length_text).length() > 0);
        begin(a, false);
        // Up to 40 s of app time, enough for the 23.4 s of stroke pause plus the readings.
        for (int i = 0; i < 40 && a.findViewById(R.id.dictation_end_prompt).getVisibility() != View.VISIBLE; i++) {
            run(1000);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.dictation_end_prompt).getVisibility());
        // prefix, the two syllables of 春天 (the one group of level 1) twice, suffix; the first reading is
        // followed by 6 s, the last by interval x strokes (1800 x 13) less those 6 s
        assertEquals(Arrays.asList(0L, 1L, 1L, 1L, 1L, 2L), kinds(a));
        List<long[]> heard = played(a, -1);
        // Index 2 is the last syllable of the first reading and index 3 the first of the second,
        // so the gap covers that 300 ms syllable plus the 6 s pause.
        assertTrue(heard.get(3)[0] - heard.get(2)[0] >= 6000 + 300);
        // Index 4 to 5, last syllable to suffix: 1800 x 13 = 23400, less 6000 gives 17400, plus
        // the 300 ms syllable, at least 17700 ms.
        assertTrue(heard.get(5)[0] - heard.get(4)[0] >= 1800 * 13 - 6000 + 300);

        assertTrue(a.findViewById(R.id.dictation_show_result).isShown());
        a.findViewById(R.id.dictation_show_result).performClick();
        android.widget.ListView list = (android.widget.ListView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dictation_result_listview);
        // The row is built straight from the dialog list's adapter, as the list would on demand.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(DictFixture.texts(row).contains("春"));
        // a word of the result goes to the favorites
        row.findViewById(R.id.dictation_result_add_favorite).performClick();
        // The favorite is added off the main thread, so the toast is awaited before the row is
        // built afresh to read the delete button's new state.
        waitFor(() -> a.getString(R.string.add_collection_word_toast_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.dictation_result_delete_favorite).getVisibility());
    }

    /** The words of a lesson read online (their pinyin from the server) are read out; the end shows the result. */
    @Test
    public void onlineLessonWordsAreDictatedToTheResult() throws Exception {
        install("voice");
        grade(1);
        // An interval of 300 keeps the stroke pauses short, so the dictation ends well inside the
        // waiting loop below.
        settings(1, 300);
        // The stub serves the lesson online; it is stopped in finally so a failed assertion does
        // not leave it running.
        BackendStub server = BackendStub.start();
        try {
            // the lesson without its package, read online; its word list, then the first word's page
            RuntimeEnvironment.getApplication().getSharedPreferences("listen_config", 0).edit()
                    .putBoolean("is_nenver_show", true).commit();
            Kewen k = new Kewen();
            k.mKewenId = 101;
            k.mBookId = 1;
            k.mKewenName = "春晓";
            Intent i = new Intent(RuntimeEnvironment.getApplication(), KewenInfoActivity.class);
            i.putParcelableArrayListExtra("kewen_list", new ArrayList<Kewen>(Arrays.asList(k)));
            KewenInfoActivity lesson = Robolectric.buildActivity(KewenInfoActivity.class, i).setup().get();
            // The online dialog shows asynchronously; waitFor polls until it is up before its
            // online button is clicked.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.online_dialog_online_button).performClick();
            android.widget.ListView words = (android.widget.ListView) lesson.findViewById(R.id.kewen_info_word_list);
            waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() == 2);
            // A null view and id 0 are enough for the click to start the word page, whose intent
            // is then taken from the lesson's shadow.
            words.performItemClick(null, 0, 0);
            DetailSlidingActivity page = Robolectric.buildActivity(DetailSlidingActivity.class,
                    shadowOf(lesson).getNextStartedActivity()).setup().get();
            page.findViewById(R.id.cizu_detail_start_dictation).performClick();
            // Robolectric does not launch started activities itself, so each next-started intent
            // is built by hand.
            final DictationActivity a = Robolectric.buildActivity(DictationActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            waitFor(() -> text(a, R.id.dictation_length_text).length() > 0);
            assertEquals("1/2", text(a, R.id.dictation_length_text));
            begin(a, false);
            // Up to 60 s of app time for both groups to be read.
            for (int n = 0; n < 60 && !a.findViewById(R.id.dictation_show_result).isShown(); n++) {
                run(1000);
            }
            assertTrue(a.findViewById(R.id.dictation_show_result).isShown());
            a.findViewById(R.id.dictation_show_result).performClick();
            android.widget.ListView result = (android.widget.ListView) ShadowDialog.getLatestDialog()
                    .findViewById(R.id.dictation_result_listview);
            // Rows 0 and 1 are gathered into one list, so the check does not depend on which word
            // lands in which row.
            List<String> shown = DictFixture.texts(result.getAdapter().getView(0, null, result));
            shown.addAll(DictFixture.texts(result.getAdapter().getView(1, null, result)));
            assertTrue(shown.containsAll(Arrays.asList("tiān", "kōng", "天", "空", "chūn", "kāi")));
        } finally {
            server.stop();
        }
    }

    /** Pause shows the characters and holds the reading; continue goes on with the next syllable. */
    @Test
    public void pauseHoldsTheReadingAndContinueResumes() throws Exception {
        install("voice");
        grade(1);
        recordPlays();
        final DictationActivity a = start("春", "chūn", 1);
        waitFor(() -> text(a, R.id.dictation_length_text).length() > 0);
        // Waiting for the first syllable makes the pause fall mid-reading.
        begin(a, true);
        View shown = a.findViewById(R.id.dictation_word_line);
        // While reading, the characters stay hidden; only pause reveals them.
        assertFalse(DictFixture.texts(shown).contains("春"));
        a.findViewById(R.id.dictation_pause_text).performClick();
        assertTrue(DictFixture.texts(shown).contains("春"));
        // Ten seconds of app time pass while paused; a syllable count still at one shows the
        // reading held.
        run(10000);
        assertEquals(1, played(a, 1).size());
        a.findViewById(R.id.dictation_continue_text).performClick();
        // Up to 8 s of app time for the next syllable after continue.
        for (int i = 0; i < 40 && played(a, 1).size() < 2; i++) {
            run(200);
        }
        assertEquals(2, played(a, 1).size());
        assertFalse(DictFixture.texts(shown).contains("春"));
        // paused again, so the reading thread leaves its wait (the clock stands still after the test)
        a.findViewById(R.id.dictation_pause_text).performClick();
    }

    /** Stopping mid-dictation (back, then yes) closes the screen and nothing more is read. */
    @Test
    public void stopEndsTheReading() throws Exception {
        install("voice");
        grade(1);
        recordPlays();
        final DictationActivity a = start(1);
        waitFor(() -> text(a, R.id.dictation_length_text).length() > 0);
        begin(a, true);
        // Back opens a confirmation dialog; its positive button stops the dictation.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(a.isFinishing());
        // The count is taken after finishing, so 20 s more of app time must add none.
        int heard = played(a, 1).size();
        run(20000);
        assertEquals(heard, played(a, 1).size());
    }

    /** The settings dialog keeps its choice. */
    @Test
    public void settingsAreSaved() throws Exception {
        install("voice");
        grade(1);
        final DictationActivity a = start(1);
        waitFor(() -> text(a, R.id.dictation_length_text).length() > 0);
        a.findViewById(R.id.dictation_setting).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // its choices read dark on the dialog's white
        assertEquals(a.getResources().getColor(R.color.text_gray_333333),
                ((android.widget.TextView) d.findViewById(R.id.dictation_setting_repeat_3)).getCurrentTextColor());
        d.findViewById(R.id.dictation_setting_repeat_3).performClick();
        d.findViewById(R.id.dictation_setting_ok).performClick();
        // Choosing three readings and OK stores repeatNumber 3 at once.
        assertEquals(3, SettingDao.getDictationSettings(a).repeatNumber);
        // Nothing is being read here, so OK gives this toast rather than the restart question of
        // the next test.
        assertEquals(a.getString(R.string.dictation_setting_success_isno_plsying), ShadowToast.getTextOfLatestToast());
    }
    /** Settings changed mid-reading ask first; yes starts again from the prefix, now three readings. */
    @Test
    public void settingsChangedWhileReadingRestartTheDictation() throws Exception {
        install("voice");
        grade(1);
        recordPlays();
        final DictationActivity a = start("春", "chūn", 1);
        waitFor(() -> text(a, R.id.dictation_length_text).length() > 0);
        begin(a, true);
        a.findViewById(R.id.dictation_setting).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dictation_setting_repeat_3).performClick();
        d.findViewById(R.id.dictation_setting_ok).performClick();
        // OK while reading opens a question dialog, which is now the latest one.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dictation_start_new_dictation_dialog_text),
                ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        // The log is cleared under its lock before yes, so only the restarted reading's sounds are
        // counted.
        synchronized (plays) {
            plays.clear();
        }
        ask.findViewById(R.id.dialog_positive).performClick();
        for (int i = 0; i < 60 && a.findViewById(R.id.dictation_end_prompt).getVisibility() != View.VISIBLE; i++) {
            run(1000);
        }
        // Prefix, the two syllables of 春天 read three times each, then suffix: eight entries.
        assertEquals(Arrays.asList(0L, 1L, 1L, 1L, 1L, 1L, 1L, 2L), kinds(a));
    }
}
