/*
 * Robolectric tests of three parts of the lesson text UI: the character dialog HanziSimpleDialog,
 * the term picker SelectCiyuPopwindow, and the grade screen's "other" choice. Each hosts its UI in
 * a bare Activity or in ConfigureBookActivity. Results are read through Robolectric shadows: the
 * latest dialog, popup window and toast, and the next started intent. The favorite test also calls
 * FavoritesTest.review, so it relies on that class's helpers and on the book id 1 that word sets.
 */
package com.kk.kkyuwen.dict;

import static com.kk.kkyuwen.dict.DictFixture.install;
import static com.kk.kkyuwen.dict.DictFixture.texts;
import static com.kk.kkyuwen.dict.DictFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.HanziSimpleDialog;
import com.kk.kkyuwen.view.SelectCiyuPopwindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The character popup of the lesson text. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /**
     * Builds a Word in book 1, lesson 101, unit 1, with the lesson fields FavoritesTest.keep also
     * sets (not the pinyin), so a favorite added from the popup appears in book 1's review.
     */
    static Word word(String s) {
        Word w = new Word(s);
        w.mBookId = 1;
        w.mKewenId = 101;
        w.mKewenName = "春晓";
        w.mKewenNumber = "1";
        w.mUnitNumber = 1;
        w.mUnitName = "第一单元";
        return w;
    }

    /** Entry, word groups, the reading's sound; a favorite added (the review shows it), then removed. */
    @Test
    public void popupShowsTheEntryAndKeepsAFavorite() throws Exception {
        install("voice");
        final AtomicInteger played = new AtomicInteger();
        // Each media source the player is asked for counts one play; MediaInfo(300, 0) gives it a
        // 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new HanziSimpleDialog(a).show(word("花"));
        // The dialog is fetched through ShadowDialog because show returns nothing the test keeps.
        final Dialog d = ShadowDialog.getLatestDialog();
        final View add = d.findViewById(R.id.hanzi_dialog_collection_button_id);
        // The collect button and the word groups are both awaited before the entry's fields are
        // checked.
        waitFor(() -> add.getVisibility() == View.VISIBLE
                && texts(d.findViewById(R.id.hanzi_dialog_ciyu)).contains("花朵"));
        assertEquals("花", texts(d.findViewById(R.id.hanzi_dialog_text_big_word)).get(0));
        assertEquals("艹", texts(d.findViewById(R.id.hanzi_dialog_text_bushou)).get(0));

        View reading = d.findViewById(R.id.hanzi_dialog_button_pinyin_0);
        assertEquals("[huā]", texts(reading).get(0));
        long t = SystemClock.uptimeMillis();
        // The reading button gets raw down and up events rather than performClick; the play is
        // seen only through the counter the media info provider bumps.
        reading.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        reading.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> played.get() > 0);

        add.performClick();
        final View cancel = d.findViewById(R.id.hanzi_dialog_cancel_collection_button_id);
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        // Adding shows the add-favorite toast.
        assertEquals(a.getString(R.string.add_collection_word_toast_text), ShadowToast.getTextOfLatestToast());
        // kept where the review reads the favorites
        assertTrue(FavoritesTest.groupTexts(FavoritesTest.review(1)).contains("花"));

        // shown again, the popup knows the favorite
        new HanziSimpleDialog(a).show(word("花"));
        // The second dialog is fetched fresh; its cancel button has to show without any tap,
        // because the favorite is already stored.
        final View cancel2 = ShadowDialog.getLatestDialog().findViewById(R.id.hanzi_dialog_cancel_collection_button_id);
        waitFor(() -> cancel2.getVisibility() == View.VISIBLE);
        cancel2.performClick();
        // Removing shows the cancel-favorite toast.
        waitFor(() -> a.getString(R.string.cancel_collection_word_toast_text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The term picker of the lesson text lists the terms with their kind and hands on the one picked. */
    @Test
    public void termPickerHandsOnThePickedTerm() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextTermInfo zi = new TextTermInfo();
        zi.text = "晓";
        // Two terms of different kinds: a new word and a notable term, so the row can show the
        // kind label.
        zi.textType = TextTermInfo.TEXT_TYPE_NEWWORD;
        TextTermInfo note = new TextTermInfo();
        note.text = "春晓";
        note.textType = TextTermInfo.TEXT_TYPE_NOTABLE;
        SelectCiyuPopwindow picker = new SelectCiyuPopwindow(a, a.findViewById(android.R.id.content));
        picker.setTerms(Arrays.asList(zi, note));
        final TextTermInfo[] picked = new TextTermInfo[1];
        picker.setOnTermSelectedListener(t -> picked[0] = t);
        picker.show(100, 200);
        assertTrue(picker.isShowing());
        // The picker's list is reached through the application shadow's latest popup window.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ciyu_select_list);
        // Position 1 is the second term; its row shows a 1-based index joined to the text, 2.春晓,
        // and the kind label 注释.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(Arrays.asList("2.春晓", "注释"), texts(row));
        // Clicking position 1 must hand the listener that same TextTermInfo object and close the
        // picker.
        list.performItemClick(row, 1, 1);
        assertEquals(note, picked[0]);
        assertTrue(!picker.isShowing());
    }

    /** The grade step's "other" (from the poem page, signed in) offers the poem app; yes opens its market page. */
    @Test
    public void otherGradeOffersThePoemApp() throws Exception {
        install();
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        UserManager.setDbCache(book);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfigureBookActivity.class);
        i.putExtra("requestcode", 201);
        // Without a user token, the fourth stage view is not shown.
        assertFalse(Robolectric.buildActivity(ConfigureBookActivity.class, i).setup().get()
                .findViewById(R.id.view_choose_stage4).isShown());
        // With a session token the view shows. The market intent for AppUtils.POEM_PACKAGE gets a
        // resolver entry, so the package manager finds an activity to handle it.
        UserManager.setUserToken("UDBSESSIONID=s1");
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUtils.POEM_PACKAGE));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.market";
        store.activityInfo.name = "com.example.market.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        ConfigureBookActivity a = Robolectric.buildActivity(ConfigureBookActivity.class, i).setup().get();
        a.findViewById(R.id.view_choose_stage4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Confirming the dialog starts an intent with exactly the market URI's data.
        assertEquals(market.getData(), shadowOf(a).getNextStartedActivity().getData());
        // Replaces the token set above so it does not carry into later tests.
        UserManager.setUserToken("");
    }
}
