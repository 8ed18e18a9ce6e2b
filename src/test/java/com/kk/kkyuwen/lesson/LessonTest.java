/*
 * Robolectric tests that open the lesson screens with the extras the app itself sends, then act as
 * a user would: they tap characters, press buttons and answer dialogs. setUp gives each test a
 * fresh temporary cache holding the bundled book.db, and makes book 1 current. Offline tests also
 * copy book 1's package into that cache with installPackage. Online tests leave it out, so the
 * "read online" dialog appears and its text comes from the BackendStub server. That server is
 * started once and kept in a static field for every test. The app's database is not reset between
 * tests, so tests that count records or history clear them first.
 */
package com.kk.kkyuwen.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.activity.HistoryKewenActivity;
import com.kk.kkyuwen.activity.KewenExplainInfoActivity;
import com.kk.kkyuwen.activity.KewenExplainInfoNodeActivity;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.activity.KewenPoemListActivity;
import com.kk.kkyuwen.activity.KewenPoemTranslationActivity;
import com.kk.kkyuwen.activity.KewenPoemTranslationAllActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.media.PoemPlayController;
import com.kk.kkyuwen.provider.HistoryKewenDao;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.HorizontalListView;
import com.kk.kkyuwen.view.TermColorSpan;
import com.kk.kkyuwen.view.TermTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The lesson screens, driven as the user reaches them, offline on book 1's package and online. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, so a tap lands on its character
public class LessonTest {
    /**
     * Started by the first setUp and reused by every later test, because setUp only starts it
     * while it is still null.
     */
    private static BackendStub server;

    /**
     * A new folder for each test; setUp points UserManager's cache at it, so the dict and record
     * directories start out empty every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    /**
     * The steps run in order: the cache directory is set before book.db is copied into its dict
     * folder, and the two BookDatabase.forName calls run only after that copy.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = BackendStub.start();
        }
        // Every media source reports a 3000 ms duration and prepares with no delay, so playback
        // can start and run without real audio data.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        UserManager.setCacheDir(tmp.getRoot().getPath() + "/");
        File dict = new File(tmp.getRoot(), "dict");
        dict.mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the target already exists; the fresh
        // temporary folder makes sure it doesn't.
        Files.copy(new File("src/main/assets/book.db").toPath(), new File(dict, "book.db").toPath());
        BookDatabase.forName("").close();
        BookDatabase.forName("1").close();
        // Book 1 is made current in two places: in the settings and in UserManager's cached book,
        // which has only bookId set.
        SettingDao.setCurrentBookId(app, 1);
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        UserManager.setDbCache(book);
        // This preference keeps the listen-prepare dialog from appearing in tests that don't deal
        // with it; listenPrepareDialogStopsShowingOnceTheUserSaysNever clears it again.
        app.getSharedPreferences("listen_config", 0).edit().putBoolean("is_nenver_show", true).commit();
    }

    /**
     * Puts the server's book1.db into the cache's dict folder, which is what makes a lesson
     * readable offline. REPLACE_EXISTING lets a test call it even after a download has already
     * written that file.
     */
    private void installPackage() throws Exception {
        Files.copy(new File("stubs/server/data/book1.db").toPath(),
                new File(tmp.getRoot(), "dict/book1.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * A minimal lesson in book 1 whose three word lists are empty rather than null; typography is
     * passed through unchanged.
     */
    private static Kewen kewen(int id, String name, int typography) {
        Kewen k = new Kewen();
        k.mKewenId = id;
        k.mBookId = 1;
        k.mKewenName = name;
        k.mTypography = typography;
        k.mKewenListWrites = new ArrayList<>();
        k.mKewenListReads = new ArrayList<>();
        k.mKewenListCizus = new ArrayList<>();
        return k;
    }

    /**
     * Opens the first lesson of the list.
     */
    private <T extends Activity> T start(Class<T> cls, Kewen... list) {
        return start(cls, 0, list);
    }

    /**
     * Sends the whole list, the chosen index and the lesson at that index. An empty list sends a
     * null lesson; an index outside the list throws before the activity is built. setup() takes
     * the activity through create, start and resume before it returns.
     */
    private <T extends Activity> T start(Class<T> cls, int index, Kewen... list) {
        Intent intent = new Intent(app, cls);
        ArrayList<Kewen> kewens = new ArrayList<>(java.util.Arrays.asList(list));
        intent.putParcelableArrayListExtra("kewen_list", kewens);
        intent.putExtra("kewen_list_index", index);
        intent.putExtra("kewen", list.length > 0 ? list[index] : null);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until cond holds (worker threads and the stand-in answer meanwhile). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each round moves the main looper 20 ms ahead and then sleeps 15 ms of real time, so
        // worker threads and the HTTP server can make progress. After 400 rounds, about 8 s of
        // looper time and 6 s of real time, it gives up.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(15);
        }
        // Checking the condition once more turns a timeout into a failed test instead of a silent
        // pass.
        assertTrue(cond.getAsBoolean());
    }

    /** The line of the lesson body holding text. */
    public static TextView line(View root, String text) {
        // A depth-first search that returns the first TextView, in child order, whose text
        // contains the string, so a fragment of a line is enough to find it. It returns null when
        // nothing matches, which lets waitFor poll with it.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = line(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the character at offset. */
    public static void tap(TextView tv, int offset) {
        // The view must already be laid out, otherwise getLayout is null.
        Layout layout = tv.getLayout();
        int row = layout.getLineForOffset(offset);
        // x is the midpoint between the left edges of this character and the next one. For
        // example, with edges at 100 and 140 px and 8 px of padding, x is 128. Adding the padding
        // turns layout coordinates into view coordinates.
        float x = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2
                + tv.getTotalPaddingLeft();
        // y is the vertical middle of the character's row, plus the top padding.
        float y = (layout.getLineTop(row) + layout.getLineBottom(row)) / 2f + tv.getTotalPaddingTop();
        long t = SystemClock.uptimeMillis();
        // A down and an up event 40 ms apart at the same point count as a tap rather than a long
        // press or a drag.
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers that the touch events posted, so the caller sees their effect
        // right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a line of the term popup (SelectCiyuPopwindow). */
    static void choose(int position) {
        // Takes the most recent popup and requires exactly two entries, as the tests expect: the
        // note and the character. The click is made with a null item view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.ciyu_select_list);
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, position, position);
    }

    /**
     * Returns an empty string when there is no dialog or it has no such view. This lets waitFor
     * compare the result with equals on every round without a null check.
     */
    public static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null ? null : (TextView) d.findViewById(id);
        return tv == null ? "" : tv.getText().toString();
    }

    @Test
    public void readsLessonFromPackageAndStoresItStudied() throws Exception {
        installPackage();
        Activity a = start(KewenInfoActivity.class, kewen(101, "春晓", 1), kewen(102, "天地人", 2));
        View pager = a.findViewById(R.id.kewen_info_viewpager);
        waitFor(() -> line(pager, "春眠不觉晓") != null);
        TextView body = line(pager, "春眠不觉晓");
        Spanned text = (Spanned) body.getText();
        // the note marker became a note term, the write-list word 春 is coloured
        assertEquals("春眠不觉晓，处处闻啼鸟。", text.toString());
        TermColorSpan[] notes = text.getSpans(0, text.length(), TermColorSpan.class);
        assertEquals(1, notes.length);
        // Offset 4 of "春眠不觉晓" is 晓, so the note term covers that character.
        assertEquals(4, text.getSpanStart(notes[0]));
        // Offset 0 is 春, the word coloured because it is on the write list.
        assertTrue(text.getSpans(0, 1, android.text.style.ForegroundColorSpan.class).length > 0);
        assertNotNull(line(pager, "孟浩然"));
        // The lesson is saved to history later, not when it opens, so this waits for it.
        waitFor(() -> HistoryKewenDao.hasKewen(app, 1, 101));
    }

    /** A lesson without its package: the user picks "online" and the server's text shows. */
    private Activity openOnline(Kewen k, String text) throws Exception {
        Activity a = start(KewenInfoActivity.class, k);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.online_dialog_online_button).performClick();
        waitFor(() -> line(a.findViewById(R.id.kewen_info_viewpager), text) != null);
        return a;
    }

    @Test
    public void readsLessonOnlineAndAsksBeforePlayingOverMobileData() throws Exception {
        // Makes the active network a connected mobile one, so starting the audio has to ask first.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Activity a = openOnline(kewen(103, "小小的船", 2), "弯弯的月儿小小的船。");
        assertNotNull(line(a.findViewById(R.id.kewen_info_viewpager), "叶圣陶"));
        // it has no explanations: no button to an empty screen
        waitFor(() -> a.findViewById(R.id.kewen_detail_btn).getVisibility() == View.GONE);
        a.findViewById(R.id.kewen_zhengwen_play_btn).performClick();
        assertEquals(app.getString(R.string.setting_mobile_aloud_text), dialogText(R.id.dialog_message));
        // Nothing plays while the question is open; only the positive answer stores the setting
        // and then starts playback.
        assertTrue(!PoemPlayController.getInstance(a).isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(SettingDao.isMobileAloud(app));
        waitFor(() -> PoemPlayController.getInstance(a).isPlaying());
    }

    @Test
    public void playingOnlineAudioWithoutNetworkLeavesTheStartButton() throws Exception {
        // The lesson loads while a network is present; taking it away afterwards tests only the
        // play path.
        Activity a = openOnline(kewen(103, "小小的船", 2), "弯弯的月儿小小的船。");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        View play = a.findViewById(R.id.kewen_zhengwen_play_btn);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.kewen_no_audio), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The button still shows the start drawable, so no playing state was entered.
        assertEquals(R.drawable.play_start_button_selector, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void swipesToTheNextLessonAndLooksACharacterUp() throws Exception {
        // Character lookups need zidian_yuwen.db in the dict folder next to the package.
        installPackage();
        Files.copy(new File("src/main/assets/zidian_yuwen.db").toPath(),
                new File(tmp.getRoot(), "dict/zidian_yuwen.db").toPath());
        Activity a = start(KewenInfoActivity.class, kewen(101, "春晓", 1), kewen(103, "小小的船", 2));
        android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) a.findViewById(R.id.kewen_info_viewpager);
        waitFor(() -> line(pager, "春眠不觉晓") != null);
        // Moving to page 1 stands in for the swipe and loads the second lesson of the list.
        pager.setCurrentItem(1);
        waitFor(() -> line(pager, "弯弯的月儿小小的船。") != null);
        // Offset 5 of "弯弯的月儿小小的船。" is the first 小, which the character dialog then shows.
        tap(line(pager, "弯弯的月儿小小的船。"), 5);
        waitFor(() -> dialogText(R.id.hanzi_dialog_text_big_word).equals("小"));
    }

    @Test
    public void aLaterLessonOfTheListAsksOnceWhetherToReadOnline() throws Exception {
        // Opening at index 1 with no package installed. Only one online dialog may appear, even
        // though both lessons are missing.
        Activity a = start(KewenInfoActivity.class, 1, kewen(101, "春晓", 1), kewen(103, "小小的船", 2));
        waitFor(() -> dialogsWith(R.id.online_dialog_online_button).size() == 1);
        // The real-time wait gives a second lesson query time to come back, so a second dialog
        // would show up here before the count is checked.
        Thread.sleep(500); // a second lesson query would answer meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialogsWith(R.id.online_dialog_online_button).size());
        Dialog online = dialogsWith(R.id.online_dialog_online_button).get(0);
        online.findViewById(R.id.online_dialog_online_button).performClick();
        waitFor(() -> line(a.findViewById(R.id.kewen_info_viewpager), "弯弯的月儿小小的船。") != null);
        assertTrue(!online.isShowing()); // the only one shown: none is left
    }

    /**
     * Backing out of the online dialog leaves the lesson without text. The record and play buttons
     * must then do nothing, and the record label must stay as it was.
     */
    @Test
    public void aDeclinedLessonLeavesAnEmptyPageWhoseButtonsDoNothing() throws Exception {
        Activity a = start(KewenInfoActivity.class, kewen(103, "小小的船", 2));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().onBackPressed();
        TextView record = (TextView) a.findViewById(R.id.kewen_zhengwen_record_btn);
        record.performClick();
        a.findViewById(R.id.kewen_zhengwen_play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.kewen_record), record.getText().toString()); // and no crash
    }

    @Test
    public void offersThePackageDownloadAndReadsOnlineMeanwhile() throws Exception {
        // The download button first asks for confirmation. After a yes, the lesson is read online
        // straight away, and the package later shows up as dict/book1.db.
        Activity a = start(KewenInfoActivity.class, kewen(103, "小小的船", 2));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.online_dialog_download_button).performClick();
        assertEquals(app.getString(R.string.kewen_download_package_prompt), dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> line(a.findViewById(R.id.kewen_info_viewpager), "弯弯的月儿小小的船。") != null);
        waitFor(() -> new File(tmp.getRoot(), "dict/book1.db").exists());
    }

    @Test
    public void noteTermAndTitleOpenTheirNotes() throws Exception {
        installPackage();
        Activity a = start(KewenInfoActivity.class, kewen(101, "春晓", 1));
        View pager = a.findViewById(R.id.kewen_info_viewpager);
        waitFor(() -> line(pager, "春眠不觉晓") != null);
        // Offset 4 is 晓, the note term of the first line, so its note opens directly with no
        // choice to make.
        tap(line(pager, "春眠不觉晓"), 4);
        waitFor(() -> dialogText(R.id.ciyu_note_content).equals("天刚亮的时候。"));
        // the lesson's own note makes the title a note term; a tap offers note and character
        TermTextView title = (TermTextView) a.findViewById(R.id.kewen_zhengwen_kewen_name);
        // The title "春晓" becomes a note term over offsets 0 to 2 only after the lesson's own note
        // has loaded.
        waitFor(() -> ((Spanned) title.getText()).getSpans(0, 2, TermColorSpan.class).length == 1);
        // A tap inside the title term brings up the two-way popup; entry 0 is the note.
        tap(title, 1);
        choose(0);
        waitFor(() -> dialogText(R.id.ciyu_note_content).equals("春天的早晨。"));
        shadowOf(Looper.getMainLooper()).idle();
        // the whole note on one line of the dialog's 300dp, not cut to its first characters
        assertEquals(1, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ciyu_note_content)).getLineCount());
    }

    @Test
    public void noteTermWithoutIdBorrowsItFromTheSameTerm() throws Exception {
        // online: the notes come from api/kewen/comment.do, the lesson's own one makes the title a term
        Activity a = openOnline(kewen(104, "静夜思", 5), "举头望明月");
        View pager = a.findViewById(R.id.kewen_info_viewpager);
        TermTextView title = (TermTextView) a.findViewById(R.id.kewen_zhengwen_kewen_name);
        // "静夜思" is three characters, so the title term spans offsets 0 to 3.
        waitFor(() -> ((Spanned) title.getText()).getSpans(0, 3, TermColorSpan.class).length == 1);
        // 明月 here is marked [明月](0): the choice between the note and the character 明 comes up,
        // and the note takes its id from the same term on the first line
        tap(line(pager, "举头望明月"), 3);
        choose(0);
        waitFor(() -> dialogText(R.id.ciyu_note_content).equals("明亮的月亮。"));
    }

    @Test
    public void playsTheLessonAudio() throws Exception {
        // Plays the packaged lesson's audio and checks the volume tip both at normal and at low
        // volume.
        installPackage();
        Activity a = start(KewenInfoActivity.class, kewen(101, "春晓", 1));
        View pager = a.findViewById(R.id.kewen_info_viewpager);
        waitFor(() -> line(pager, "春眠不觉晓") != null);
        View play = a.findViewById(R.id.kewen_zhengwen_play_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        // the volume tip (VolumeTipController's icon, last on the content) shows while it plays low, not loud
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // The tip is taken as the last child of the activity's content view.
        View tip = content.getChildAt(content.getChildCount() - 1);
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // At volume 10 the tip stays hidden while playing; at volume 2 it appears.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        play.performClick();
        waitFor(() -> PoemPlayController.getInstance(a).isPlaying());
        assertEquals(View.GONE, tip.getVisibility());
        // The play button toggles. The third click plays again at the lower volume, and the fourth
        // ends playback, after which the tip hides again.
        play.performClick();
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        play.performClick();
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        play.performClick();
        waitFor(() -> !PoemPlayController.getInstance(a).isPlaying());
        waitFor(() -> tip.getVisibility() == View.GONE);
    }

    /** The lesson's earlier takes go: the app's database outlives a test. */
    private void clearTakes(int kewenId) {
        // Deletes every stored take of the lesson, so the counts below only see what this test
        // records.
        for (com.kk.kkyuwen.entity.LocalRecordInfo r : com.kk.kkyuwen.provider.LocalRecordTable.getByKewenId(app, kewenId)) {
            com.kk.kkyuwen.provider.LocalRecordTable.deleteById(app, r.mId);
        }
    }

    @Test
    public void readsAloudAndHandsTheTakeToTheUploader() throws Exception {
        installPackage();
        clearTakes(101);
        Activity a = start(KewenInfoActivity.class, kewen(101, "春晓", 1));
        View pager = a.findViewById(R.id.kewen_info_viewpager);
        waitFor(() -> line(pager, "春眠不觉晓") != null);
        View record = a.findViewById(R.id.kewen_zhengwen_record_btn);
        TextView time = (TextView) a.findViewById(R.id.kewen_zhengwen_record_time);
        // The first click starts recording; the timer reaching "00:01" shows that at least a
        // second has been counted.
        record.performClick();
        waitFor(() -> time.getText().toString().equals("00:01"));
        assertEquals(app.getString(R.string.kewen_record_pause),
                ((TextView) a.findViewById(R.id.kewen_zhengwen_record_pause_btn)).getText().toString());
        // Pause, then resume, before the record button stops the take and opens the finish dialog.
        a.findViewById(R.id.kewen_zhengwen_record_pause_btn).performClick();
        a.findViewById(R.id.kewen_zhengwen_record_pause_btn).performClick();
        record.performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.dialog_positive).performClick();
        // The positive answer closes the finish dialog. The test goes on once a newer dialog has
        // replaced it.
        waitFor(() -> ShadowDialog.getLatestDialog() != done);
        // the take stays as the lesson's local record, a real MP3 file
        java.util.List<com.kk.kkyuwen.entity.LocalRecordInfo> takes =
                com.kk.kkyuwen.provider.LocalRecordTable.getByKewenId(app, 101);
        assertEquals(1, takes.size());
        // The file is written in the background, so this waits until it is no longer empty.
        waitFor(() -> new File(takes.get(0).localFile).length() > 0);
    }

    @Test
    public void replayThrowsTheTakeAwayAndCloseKeepsIt() throws Exception {
        installPackage();
        clearTakes(102);
        Activity a = start(KewenInfoActivity.class, kewen(102, "天地人", 2));
        waitFor(() -> line(a.findViewById(R.id.kewen_info_viewpager), "天地人") != null);
        TextView record = (TextView) a.findViewById(R.id.kewen_zhengwen_record_btn);
        View replay = a.findViewById(R.id.kewen_zhengwen_record_replay_btn);
        record.performClick();
        // Replay while recording asks for confirmation. The negative answer keeps the take going,
        // so the replay button stays visible.
        replay.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick(); // go on
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        // The positive answer drops the take: the replay button hides and the record label goes
        // back to its starting text.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick(); // start over
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, replay.getVisibility());
        assertEquals(app.getString(R.string.kewen_record), record.getText().toString());
        // Start and stop a new take; answering no to the finish dialog closes it but still keeps
        // the take.
        record.performClick();
        record.performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.dialog_negative).performClick(); // close: the take stays
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!done.isShowing());
        assertEquals(app.getString(R.string.kewen_record), record.getText().toString());
        assertEquals(1, com.kk.kkyuwen.provider.LocalRecordTable.getByKewenId(app, 102).size());
        // Exactly one database row and one file in the cache's record folder, so the discarded
        // take left nothing behind.
        assertEquals(1, new File(tmp.getRoot(), "record").list().length);
    }

    @Test
    public void listenPrepareDialogStopsShowingOnceTheUserSaysNever() throws Exception {
        installPackage();
        // Clearing the preference lets the listen-prepare dialog appear for this test.
        app.getSharedPreferences("listen_config", 0).edit().clear().commit();
        start(KewenInfoActivity.class, kewen(101, "春晓", 1));
        Dialog prepare = dialogsWith(R.id.btn_nevel).get(0);
        assertTrue(prepare.isShowing());
        prepare.findViewById(R.id.btn_nevel).performClick();
        assertTrue(!prepare.isShowing());
        // A second opening of the same lesson must show no new prepare dialog: the list still
        // holds only the first one.
        start(KewenInfoActivity.class, kewen(101, "春晓", 1));
        assertEquals(java.util.Collections.singletonList(prepare), dialogsWith(R.id.btn_nevel));
    }

    /** The dialogs shown so far that hold a view with that id, oldest first. */
    private static java.util.List<Dialog> dialogsWith(int id) {
        java.util.List<Dialog> found = new ArrayList<>();
        // ShadowDialog lists every dialog shown so far, including dismissed ones, which is how a
        // test can count them.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(id) != null) {
                found.add(d);
            }
        }
        return found;
    }

    @Test
    public void poemListShowsPoemsByUnitOpensOneAndChangesBook() throws Exception {
        installPackage();
        // The poem list reads book 1's package: one header row per unit, each followed by its
        // poems, and a spacer at the end.
        Activity a = Robolectric.buildActivity(KewenPoemListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.book_poem_list_content);
        waitFor(() -> list.getCount() == 5); // 第一单元, 春晓, 第二单元, 静夜思 and the spacer
        assertNotNull(line(list, "第二单元"));
        waitFor(() -> line(list, "李白") != null);
        // Row 1 is 春晓, the row right under the first unit header.
        int row = 1;
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KewenInfoActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Kewen> sent = next.getParcelableArrayListExtra("kewen_list");
        // The lesson at the index that was sent must be the one that was tapped.
        assertEquals(101, sent.get(next.getIntExtra("kewen_list_index", -1)).mKewenId);
        // "more" picks another book (ConfigureBookActivity makes it current): book 2 has no poems
        a.findViewById(R.id.book_poem_more_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(com.kk.kkyuwen.activity.ConfigureBookActivity.class.getName(), pick.getComponent().getClassName());
        // The test makes book 2 current itself, then sends back the result that the book picker
        // would return.
        BookDao.Book other = new BookDao.Book();
        other.bookId = 2;
        UserManager.setDbCache(other);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("param_book_id", 2));
        // Book 2 has no poems, so only the spacer is left and the empty text shows.
        waitFor(() -> list.getCount() == 1); // the spacer only
        assertEquals(app.getString(R.string.kewen_poem_empty_text),
                ((TextView) a.findViewById(R.id.listview_emptyview_text)).getText().toString());
    }

    @Test
    public void aPoemFromThePackageShowsItsTranslationButton() throws Exception {
        installPackage();
        // Index 1 opens 静夜思 from the package, the only lesson in this list that shows a
        // translation button.
        Activity a = start(KewenInfoActivity.class, 1, kewen(101, "春晓", 1), kewen(104, "静夜思", 5));
        waitFor(() -> line(a.findViewById(R.id.kewen_info_viewpager), "举头望明月") != null);
        View translation = a.findViewById(R.id.kewen_translation_btn);
        // A button that is visible but not yet laid out would have zero width; clicking it then
        // would not prove it can be reached in the bar.
        waitFor(() -> translation.getWidth() > 0); // laid out in the bar, not only made visible
        translation.performClick();
        assertEquals(KewenPoemTranslationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void translatesThePoemVerseByVerse() throws Exception {
        installPackage();
        Files.copy(new File("src/main/assets/zidian_yuwen.db").toPath(),
                new File(tmp.getRoot(), "dict/zidian_yuwen.db").toPath());
        Activity a = start(KewenPoemTranslationActivity.class, kewen(104, "静夜思", 5));
        ViewGroup verses = (ViewGroup) a.findViewById(R.id.translate_zhengwen_line);
        // Five children in the verse column; the first verse is child 1.
        waitFor(() -> verses.getChildCount() == 5);
        assertEquals("李白", ((TextView) a.findViewById(R.id.translate_kewen_author_name)).getText().toString());
        TextView first = (TextView) verses.getChildAt(1);
        assertEquals("床前明月光，", first.getText().toString());
        // A tap on a verse's first character opens the translation panel for that verse; the next
        // button moves on to the following verse.
        tap(first, 0);
        TextView translation = (TextView) a.findViewById(R.id.translate_text);
        assertEquals(View.VISIBLE, a.findViewById(R.id.translate_layout).getVisibility());
        assertEquals("明亮的月光洒在床前，", translation.getText().toString());
        a.findViewById(R.id.translate_next_btn).performClick();
        assertEquals("好像地上泛起了一层白霜。", translation.getText().toString());
        a.findViewById(R.id.translate_all_btn).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        // The all-translations screen is built from the intent the previous screen started, so it
        // gets the extras the app really sends.
        Activity b = Robolectric.buildActivity(KewenPoemTranslationAllActivity.class, all).setup().get();
        View lines = b.findViewById(R.id.translate_all_line);
        waitFor(() -> line(lines, "低头思故乡。") != null && line(lines, "不由得低下头来，思念起故乡。") != null);
        // a character's popup links to its detail page
        tap(line(lines, "疑是地上霜。"), 2);
        waitFor(() -> dialogText(R.id.hanzi_dialog_text_big_word).equals("地"));
        ShadowDialog.getLatestDialog().findViewById(R.id.hanzi_dialog_see_hanzi_detail).performClick();
        Intent detail = shadowOf(b).getNextStartedActivity();
        assertEquals(DetailSlidingActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page gets the character as the first Dictation of its "list" extra.
        assertEquals("地", ((Dictation) detail.getParcelableArrayListExtra("list").get(0)).mWordInfo.mWord);
    }

    @Test
    public void explanationsShowTabsPagesAndChildEntries() throws Exception {
        installPackage();
        Activity a = start(KewenExplainInfoActivity.class, kewen(101, "春晓", 1));
        HorizontalListView tabs = (HorizontalListView) a.findViewById(R.id.tab_hor_lsw);
        // Waits for the adapter to be set and to hold both tabs; the first tab is 译文.
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 2);
        assertEquals("译文", tabs.getAdapter().getItem(0));
        View pager = a.findViewById(R.id.explain_viewpager);
        ListView children = (ListView) pager.findViewById(R.id.kewen_explain_node_listview);
        // The first page lists one child entry; clicking it passes that entry's full text to the
        // node screen.
        waitFor(() -> children.getAdapter().getCount() == 1);
        children.performItemClick(null, 0, 0);
        Intent node = shadowOf(a).getNextStartedActivity();
        assertEquals(KewenExplainInfoNodeActivity.class.getName(), node.getComponent().getClassName());
        assertEquals("晓：天刚亮的时候。", node.getStringExtra("param_kewen_explain_node_content"));
        // A tab click moves the explanation pager to the matching page.
        tabs.performItemClick(null, 1, 1);
        assertEquals(1, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
    }

    @Test
    public void historyListsStudiedLessonsDeletesAndOpens() throws Exception {
        installPackage();
        Kewen older = kewen(101, "春晓", 1);
        older.mKewenNumber = "1";
        older.mStudyTime = 1000;
        Kewen newer = kewen(103, "小小的船", 2);
        newer.mKewenNumber = "3";
        newer.mStudyTime = 2000;
        // Lessons opened by earlier tests save themselves to history about 3 s later. Sleeping
        // past that first keeps a late save from coming back after the delete below.
        Thread.sleep(3100); // lessons opened by earlier tests store themselves as studied 3 s later
        HistoryKewenDao.deleteByBook(app, 1); // the app's database outlives a test
        // Saved with study times 1000 and 2000. The list shows the later one first, as its number,
        // a space and its name.
        HistoryKewenDao.saveKewen(app, older);
        HistoryKewenDao.saveKewen(app, newer);
        Intent intent = new Intent(app, HistoryKewenActivity.class).putExtra("book_id", 1);
        Activity a = Robolectric.buildActivity(HistoryKewenActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.history_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 小小的船", ((TextView) list.getChildAt(0).findViewById(R.id.text_study)).getText().toString());
        // Deleting a row updates both the adapter and the database at once.
        list.getChildAt(0).findViewById(R.id.history_item_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(!HistoryKewenDao.hasKewen(app, 1, 103));
        shadowOf(Looper.getMainLooper()).idle();
        // The remaining row is 春晓; opening it sends a list whose chosen index points to lesson
        // 101.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        ArrayList<Kewen> sent = next.getParcelableArrayListExtra("kewen_list");
        assertEquals(101, sent.get(next.getIntExtra("kewen_list_index", -1)).mKewenId);
        // The clear button empties the whole list and removes the book's history from the
        // database.
        a.findViewById(R.id.history_clear_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(!HistoryKewenDao.hasKewen(app, 1, 101));
    }
}
