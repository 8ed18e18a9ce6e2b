/*
 * Opens the word-detail screens under Robolectric with hand-built intents and checks what they
 * show. DictFixture supplies install, which puts the named packages in place before a screen
 * opens, and waitFor, settle and texts. words builds a Dictation list, and open starts
 * DetailSlidingActivity on it at a given index. html gathers the HTML the WebViews were last
 * given, touchToPlay counts the sounds a tap plays, and swipe fakes a horizontal drag. Tests that
 * download start a BackendStub only once the screen is open and stop it in a finally block.
 */
package com.kk.kkyuwen.dict;

import static com.kk.kkyuwen.dict.DictFixture.install;
import static com.kk.kkyuwen.dict.DictFixture.settle;
import static com.kk.kkyuwen.dict.DictFixture.texts;
import static com.kk.kkyuwen.dict.DictFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.BiShunActivity;
import com.kk.kkyuwen.activity.CizuDetailActivity;
import com.kk.kkyuwen.activity.CizuResultActivity;
import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.activity.DictationActivity;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The word-detail pager, a character's page, a word's page, the font size and the stroke movie. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Every entry is tied to book 1, lesson 101, lesson name 春晓, so the pages can refer back to
     * that lesson.
     */
    static ArrayList<Dictation> words(String... ws) {
        ArrayList<Dictation> list = new ArrayList<Dictation>();
        for (String s : ws) {
            Word w = new Word(s);
            w.mBookId = 1;
            w.mKewenId = 101;
            w.mKewenName = "春晓";
            list.add(new Dictation(w));
        }
        return list;
    }

    /**
     * The screen reads the list, the start index and the dictation flag from these extras; setup
     * takes it to resumed before the test looks at it.
     */
    static DetailSlidingActivity open(int index, String... ws) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailSlidingActivity.class);
        i.putParcelableArrayListExtra("list", words(ws));
        i.putExtra("index", index);
        i.putExtra("param_is_dictation", true);
        return Robolectric.buildActivity(DetailSlidingActivity.class, i).setup().get();
    }

    /**
     * Casts the view, so the id must belong to a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The HTML the WebViews under a view were last given. */
    static String html(View v) {
        // Walks the tree depth first. A WebView that was never given data falls to the ViewGroup
        // branch, since WebView is a ViewGroup, and adds whatever its children hold.
        StringBuilder sb = new StringBuilder();
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            sb.append(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(html(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Touching a reading: the sounds it plays, one a syllable. */
    static AtomicInteger touchToPlay(View reading) {
        final AtomicInteger played = new AtomicInteger();
        // The provider is consulted once for each data source the player prepares, so the counter
        // counts one per syllable; MediaInfo(300, 0) gives each sound a 300 ms length and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // A down and an up at the same time and place make a tap, sent straight to the view.
        long t = SystemClock.uptimeMillis();
        reading.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        reading.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Playback runs asynchronously, so callers wait on the returned counter rather than read
        // it at once.
        return played;
    }

    @Test
    public void pagerShowsTheCharacterPageThenTheWordPage() throws Exception {
        // The detail, stroke-movie and voice packages are all present, so both pages can fill
        // every section.
        install("detail_yuwen", "movie", "voice");
        final DetailSlidingActivity a = open(0, "春", "春天");
        // The radical and the word list load separately, so both must be present before the
        // character page is checked.
        waitFor(() -> text(a, R.id.detail_text_bushou).length() > 0
                && texts(a.findViewById(R.id.cizu_ciyu)).contains("春天"));
        assertEquals("详情", text(a, R.id.header_title_textview_id));
        assertTrue(texts(a.findViewById(R.id.detail_text_big_word)).contains("春"));
        // The reading shows in square brackets, and a word's syllables are joined by a space:
        // "[chūn tiān]".
        assertEquals("[chūn]", text(a, R.id.detail_button_pinyin_0));
        assertEquals("日", text(a, R.id.detail_text_bushou));
        assertEquals("上下结构", text(a, R.id.detail_text_jiegou));
        assertEquals("9画", text(a, R.id.detail_text_bihua));
        assertEquals("5画", text(a, R.id.detail_text_buwai));
        assertTrue(html(a.findViewById(R.id.detail_linear_content)).contains("一年四季中的第一季"));

        ((ViewPager) a.findViewById(R.id.detail_sliding_viewpager_id)).setCurrentItem(1);
        // The word page fills its reading only after the pager has moved to it.
        waitFor(() -> text(a, R.id.text_pinyin).length() > 0);
        assertEquals("[chūn tiān]", text(a, R.id.text_pinyin));
        assertTrue(texts(a.findViewById(R.id.linearLayout_tongyici_id)).contains("春季"));
        assertTrue(texts(a.findViewById(R.id.linearLayout_fanyici_id)).contains("秋天"));
        // the word's reading, both syllables
        settle();
        AtomicInteger played = touchToPlay(a.findViewById(R.id.text_pinyin));
        // "春天" has two syllables, so the tap must play two sounds.
        waitFor(() -> played.get() == 2);
    }

    /** A swipe past either end of the list says so; the first-use prompt goes once tapped, for good. */
    @Test
    public void swipesPastTheEndsSaySo() throws Exception {
        // No packages are installed; only the pager's behaviour at its ends is tested here.
        install();
        // With this flag on, the first-use prompt shows; tapping it hides the prompt and stores
        // false, as the next assertion shows.
        SettingDao.setDetailSliding(RuntimeEnvironment.getApplication(), true);
        final DetailSlidingActivity a = open(0, "春", "春天");
        View prompt = a.findViewById(R.id.detail_sliding_first_prompt_tv_id);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertFalse(SettingDao.isDetailSliding(a));

        ViewPager pager = (ViewPager) a.findViewById(R.id.detail_sliding_viewpager_id);
        // A rightward drag on the first page would go before the start, so the first-page toast
        // shows.
        swipe(pager, 100, 400);
        assertEquals(a.getString(R.string.detail_first_toast_text), ShadowToast.getTextOfLatestToast());
        // On the last page, a leftward drag from 400 to 100 brings the end toast.
        pager.setCurrentItem(1);
        swipe(pager, 400, 100);
        assertEquals(a.getString(R.string.detail_end_toast_text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a down, five evenly spaced moves 10 ms apart, and an up at 60 ms; from 100 to 400 the
     * moves land at 160, 220, 280, 340 and 400, all at y 200.
     */
    static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 200, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    /** A reading is spoken from voice.db; 开始听写 dictates the list from this page on. */
    @Test
    public void characterPageSpeaksAndStartsADictation() throws Exception {
        // Only the voice package is installed, so the sound comes from voice.db.
        install("voice");
        final DetailSlidingActivity a = open(0, "春", "春天");
        // Waiting for the radical shows the character page has loaded before its reading is
        // tapped.
        waitFor(() -> text(a, R.id.detail_text_bushou).equals("日"));
        AtomicInteger played = touchToPlay(a.findViewById(R.id.detail_button_pinyin_0));
        waitFor(() -> played.get() > 0);

        a.findViewById(R.id.detail_start_dictation).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DictationActivity.class.getName(), next.getComponent().getClassName());
        // The page opened at index 0, so the dictation gets the whole two-word list, starting with
        // "春".
        ArrayList<Dictation> dictated = next.getParcelableArrayListExtra("words");
        assertEquals(2, dictated.size());
        assertEquals("春", dictated.get(0).mWordInfo.mWord);
    }

    /** Word groups: 词语 shows the plain entries, 成语 (folded at first) the '@' ones. */
    @Test
    public void characterPageSplitsWordsAndIdioms() throws Exception {
        install("detail_yuwen");
        final DetailSlidingActivity a = open(0, "春");
        // The plain list loads asynchronously; "春天" appearing marks it as filled.
        waitFor(() -> texts(a.findViewById(R.id.cizu_ciyu)).contains("春天"));
        List<String> ciyu = texts(a.findViewById(R.id.cizu_ciyu));
        assertTrue(ciyu.contains("春风"));
        assertFalse(ciyu.contains("春暖花开"));
        // The idiom list starts folded, so "春暖花开" shows there only after its header is clicked.
        assertFalse(texts(a.findViewById(R.id.cizu_chengyu)).contains("春暖花开"));
        a.findViewById(R.id.detail_ciyu_togglebutton_header_chengyu_id).performClick();
        assertTrue(texts(a.findViewById(R.id.cizu_chengyu)).contains("春暖花开"));
    }

    /** Without the detail package the page offers it; yes downloads it. */
    @Test
    public void missingDetailPackageLeadsToItsPrompt() throws Exception {
        // Nothing installed, so the character page has no explanation and offers the download.
        install();
        final DetailSlidingActivity a = open(0, "春");
        waitFor(() -> text(a, R.id.detail_text_bushou).length() > 0);
        View prompt = a.findViewById(R.id.detail_hanzi_impty_prompt_shiyi_textview_id);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(a.getString(R.string.footer_zici_shiyi_operation_download_text), text(a, prompt.getId()));
        // Started only now, after the page has shown its prompt, so the prompt does not depend on
        // a server.
        BackendStub server = BackendStub.start();
        try {
            a.findViewById(R.id.detail_hanzi_impty_action_shiyi_download_button_id).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
            assertEquals(a.getString(R.string.package_download_start), ShadowToast.getTextOfLatestToast());
            // The file is checked only once the helper no longer reports the download as running.
            waitFor(() -> !DownloadHelper.isDownloading("detail_yuwen"));
            assertTrue(DownloadHelper.isDictFilePresent("detail_yuwen"));
        } finally {
            server.stop();
        }
    }

    /** A word page without the detail package: its download lands, and the explanation shows on that page. */
    @Test
    public void wordPageShowsItsExplanationOnceItsPackageLands() throws Exception {
        install();
        final DetailSlidingActivity a = open(0, "天空");
        // The word page for "天空" has loaded once its reading shows.
        waitFor(() -> text(a, R.id.text_pinyin).length() > 0);
        BackendStub server = BackendStub.start();
        try {
            a.findViewById(R.id.detail_cizu_impty_action_shiyi_download_button_id).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
            View content = a.findViewById(R.id.cizu_linear_content);
            // The explanation appears on the open page once the download finishes, without
            // reopening the screen.
            waitFor(() -> html(content).contains("日月星辰"));
            assertTrue(content.findViewById(R.id.web_content).isShown());
        } finally {
            server.stop();
        }
    }

    /** An old detail package (version 0) is not read: the page offers its update. */
    @Test
    public void oldDetailPackageLeadsToTheUpdatePrompt() throws Exception {
        install("detail_yuwen");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DictFixture.DICT, "detail_yuwen.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Version 0 marks the detail package as too old to read, so the page shows the update
        // prompt and keeps the explanation out.
        db.setVersion(0);
        db.close();
        final DetailSlidingActivity a = open(0, "春");
        waitFor(() -> text(a, R.id.detail_text_bushou).length() > 0);
        assertEquals(a.getString(R.string.footer_zici_detail_operation_update_text),
                text(a, R.id.detail_hanzi_impty_prompt_shiyi_textview_id));
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_hanzi_impty_action_shiyi_update_button_id).getVisibility());
        assertFalse(html(a.findViewById(R.id.detail_linear_content)).contains("一年四季"));
    }

    /** The big character plays its stroke movie from movie.db. */
    @Test
    public void bigCharacterOpensTheStrokeMovie() throws Exception {
        install("movie");
        DetailSlidingActivity a = open(0, "春");
        // settle lets the page finish its pending work before the big character is clicked.
        settle();
        a.findViewById(R.id.detail_text_big_word).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BiShunActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds the character's code; the char is widened for the comparison.
        assertEquals('春', next.getIntExtra(BiShunActivity.EXTRA_ID, -1));

        // The movie screen is built from the intent the detail page sent, so it gets the same
        // extras.
        final BiShunActivity movie = Robolectric.buildActivity(BiShunActivity.class, next).setup().get();
        final VideoView video = (VideoView) movie.findViewById(R.id.video_bishun);
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        // A non-empty file at the video path shows the movie was written out from movie.db before
        // being played.
        assertTrue(new File(shadowOf(video).getVideoPath()).length() > 0);
    }

    /** The standalone word screen: reading, synonyms and antonyms; an antonym opens its own screen. */
    @Test
    public void wordScreenOpensAnAntonym() throws Exception {
        install("detail_yuwen");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CizuDetailActivity.class);
        // Passes the Word built for "天"; the text, synonyms, antonym, reading and type shown come
        // from the other extras.
        i.putExtra("dictation", words("天").get(0).mWordInfo);
        i.putExtra("text", "天空");
        i.putExtra("tongyici", "天穹#苍穹");
        i.putExtra("fanyici", "大地");
        // The reading uses '#' between syllables in the extra, and the screen shows it with a
        // space, "tiān kōng".
        i.putExtra("pinyin", "tiān#kōng");
        i.putExtra("cizu_type", 1);
        final CizuDetailActivity a = Robolectric.buildActivity(CizuDetailActivity.class, i).setup().get();
        waitFor(() -> html(a.findViewById(R.id.detail_content)).contains("日月星辰"));
        assertTrue(text(a, R.id.text_pinyin).contains("tiān kōng"));
        assertTrue(texts(a.findViewById(R.id.linearLayout_tongyici_id)).contains("苍穹"));
        // The antonym list holds rows of views; the first child of the first row is the antonym
        // "大地".
        View antonym = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.linearLayout_fanyici_id)).getChildAt(0)).getChildAt(0);
        antonym.performClick();
        // peek leaves the intent in place; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CizuDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("大地", next.getStringExtra("text"));
    }

    /** 字号 in the header's menu restyles the explanation of the open page, at full height again. */
    @Test
    public void fontSizeRestylesTheOpenPage() throws Exception {
        install("detail_yuwen");
        // Text size 1 styles the explanation at 16px, which is waited for before the size is
        // changed.
        SettingDao.setTextSize(RuntimeEnvironment.getApplication(), 1);
        final DetailSlidingActivity a = open(0, "春");
        final View content = a.findViewById(R.id.detail_linear_content);
        waitFor(() -> html(content).contains("16px"));
        a.findViewById(R.id.header_more_button_id).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.header_fontsize_button_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fontsize_big_id).performClick();
        // The big size is stored as 3 and the open page restyles to 22px without being reopened.
        assertEquals(3, SettingDao.getTextSize(a));
        waitFor(() -> html(content).contains("22px"));
        WebView web = (WebView) content.findViewById(R.id.web_content);
        // After the restyle the WebView is back to WRAP_CONTENT height and is not left at a fixed
        // size.
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, web.getLayoutParams().height);
    }

    /** 更多词语: every word group of the character, filtered by where it stands; a word opens its screen. */
    @Test
    public void moreWordGroupsFilterByPosition() throws Exception {
        // No packages; the word-group list comes from the data set up by install.
        install();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CizuResultActivity.class);
        i.putExtra("input", "花");
        i.putExtra("type", 1);
        i.putExtra("cizu_array", words("花").get(0).mWordInfo);
        final CizuResultActivity a = Robolectric.buildActivity(CizuResultActivity.class, i).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.ciyu_result_listview);
        // Unfiltered, "花" has 3 word groups; the list fills asynchronously, so the count is waited
        // for.
        waitFor(() -> list.getAdapter().getCount() == 3);
        a.findViewById(R.id.ciyu_result_type_middle).performClick();
        // The middle filter leaves one group, "春暖花开", with 花 inside it.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("春暖花开"));
        // The end filter keeps groups ending in 花; "开花" is among them.
        a.findViewById(R.id.ciyu_result_type_end).performClick();
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("开花"));
        // Clicking that row opens a screen for "开花", passed in its "text" extra.
        list.performItemClick(row, 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("开花", shadowOf(a).getNextStartedActivity().getStringExtra("text"));
    }
}
