/*
 * Robolectric tests for keeping words as favorites and reviewing them. keep drives the detail
 * screen's collect button for one word under a chosen book. review opens the favorites screen for
 * a book and returns once its expandable list shows any text. groupTexts flattens that list's
 * group and child rows into strings for the assertions to search. Each test starts a BackendStub
 * before it runs and stops it afterwards. Order matters: a review only shows words that earlier
 * keep calls stored, and both helpers first hand UserManager the book they work on.
 */
package com.kk.kkyuwen.dict;

import static com.kk.kkyuwen.dict.DictFixture.install;
import static com.kk.kkyuwen.dict.DictFixture.texts;
import static com.kk.kkyuwen.dict.DictFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.activity.DictationActivity;
import com.kk.kkyuwen.activity.FavoritesActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.c.migration.SyncHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Favorites: kept from the detail header, reviewed per book, a dictation of the checked lessons. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Held only so stopServer can stop the instance startServer made.
     */
    private BackendStub server;

    @Before
    public void startServer() {
        server = BackendStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Hands UserManager.setDbCache a Book with just the id and grade 1 set; keep and review both
     * call it before opening a screen, so that screen runs under that book.
     */
    private static void currentBook(int bookId) {
        BookDao.Book book = new BookDao.Book();
        book.bookId = bookId;
        book.gradeId = 1;
        UserManager.setDbCache(book);
    }

    /** The detail header's 收藏 for a word of a lesson of the current book. */
    private static void keep(int bookId, int kewenId, String kewen, String word, String pinyin) throws Exception {
        // Every short keep files the word under unit 1 named 第一单元, which is why reviews of those
        // words find that unit name.
        keep(bookId, kewenId, kewen, word, pinyin, 1, "第一单元");
    }

    /**
     * Wraps the word in a one-item Dictation list and opens DetailSlidingActivity with it under
     * the extra "list". It taps the collect header button once that button is visible, then
     * returns only after the cancel-collection button shows, so the favorite is stored before the
     * caller goes on.
     */
    private static void keep(int bookId, int kewenId, String kewen, String word, String pinyin,
                             int unitNumber, String unitName) throws Exception {
        currentBook(bookId);
        Word w = new Word(word);
        w.mWordPinyin = pinyin;
        w.mBookId = bookId;
        w.mKewenId = kewenId;
        w.mKewenName = kewen;
        w.mKewenNumber = "1";
        w.mUnitNumber = unitNumber;
        w.mUnitName = unitName;
        ArrayList<Dictation> list = new ArrayList<Dictation>();
        list.add(new Dictation(w));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailSlidingActivity.class);
        i.putParcelableArrayListExtra("list", list);
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        final DetailSlidingActivity a = Robolectric.buildActivity(DetailSlidingActivity.class, i).setup().get();
        final View add = a.findViewById(R.id.header_collection_button_id);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> a.findViewById(R.id.header_cancel_collection_button_id).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads every group in adapter order and, under each group, every child. Views come fresh from
     * the adapter (convertView null) rather than from the ListView's laid-out children, so
     * collapsed groups are read too. The texts of those views are returned in that order.
     */
    static List<String> groupTexts(FavoritesActivity a) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.favorites_listview_id);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.addAll(texts(adapter.getGroupView(g, false, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.addAll(texts(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return out;
    }

    /** 复习 for a book, as the home screen opens it (HomeTest covers that hand-over). */
    static FavoritesActivity review(int bookId) throws Exception {
        currentBook(bookId);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class);
        i.putExtra(FavoritesActivity.paramBookId, bookId);
        final FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class, i).setup().get();
        // Returns only once the list shows some text, so callers never read an adapter that has
        // not loaded yet.
        waitFor(() -> !groupTexts(a).isEmpty());
        return a;
    }

    @Test
    public void favoritesAreKeptPerBookAndDictated() throws Exception {
        install("voice");
        // Two words kept under different books (1 and 2) and lessons, so each book's review can be
        // checked for the other's word.
        keep(1, 101, "春晓", "春", "chūn");
        keep(2, 201, "春风", "风", "fēng");

        FavoritesActivity first = review(1);
        List<String> shown = groupTexts(first);
        assertTrue(shown.contains("第一单元"));
        assertTrue(shown.contains("春晓"));
        assertTrue(shown.contains("春"));
        // The word kept under book 2 must not leak into book 1's review.
        assertFalse(shown.contains("风"));
        assertTrue(groupTexts(review(2)).contains("风"));

        // 复习: check the lesson, then 听写
        first.findViewById(R.id.favorites_start_review).performClick();
        ExpandableListView list = (ExpandableListView) first.findViewById(R.id.favorites_listview_id);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Taps the lesson checkbox in each group view that has one; a group view without that id
        // is skipped.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View check = adapter.getGroupView(g, false, null, list)
                    .findViewById(R.id.favorite_listview_group_kewen_name_view_check);
            if (check != null) {
                check.performClick();
            }
        }
        first.findViewById(R.id.favorites_start_dictation).performClick();
        // getNextStartedActivity takes the intent the dictation button started, so its "words"
        // extra can be read.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(DictationActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Dictation> words = next.getParcelableArrayListExtra("words");
        List<String> dictated = new ArrayList<String>();
        for (Dictation d : words) {
            dictated.add(d.mWordInfo.mWord);
        }
        assertTrue(dictated.contains("春"));
        // Only the checked book-1 lesson's word is dictated; the book-2 word stays out.
        assertFalse(dictated.contains("风"));
    }

    /** Checking one unit's box in 复习 checks that unit's lessons only. */
    @Test
    public void unitCheckTakesOnlyThatUnit() throws Exception {
        install("voice");
        keep(1, 101, "春晓", "春", "chūn");
        // A second word of book 1, in lesson 102 under unit 2, so checking unit 1 must leave it
        // out.
        keep(1, 102, "静夜思", "晓", "xiǎo", 2, "第二单元");
        FavoritesActivity a = review(1);
        a.findViewById(R.id.favorites_start_review).performClick();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.favorites_listview_id);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, false, null, list);
            // Only the group whose text holds the first unit's name gets its unit checkbox tapped.
            if (texts(group).contains("第一单元")) {
                group.findViewById(R.id.favorite_listview_group_view_unit_name_check).performClick();
            }
        }
        a.findViewById(R.id.favorites_start_dictation).performClick();
        List<String> dictated = new ArrayList<String>();
        for (Dictation d : shadowOf(a).getNextStartedActivity().<Dictation>getParcelableArrayListExtra("words")) {
            dictated.add(d.mWordInfo.mWord);
        }
        // The printed list must be exactly [春]: no unit-2 word and no duplicate.
        assertEquals("[春]", dictated.toString());
    }

    /** 同步 sends the book's favorites to the account on the server; a long press, then yes, deletes one. */
    @Test
    public void syncedToTheAccountAndDeletedByLongPress() throws Exception {
        install("voice");
        Context app = RuntimeEnvironment.getApplication();
        // A signed-in user is stored in settings as JSON with uid u7, and SyncHelper connects
        // before any word is kept.
        SettingDao.setInfo(app, "{\"uid\":\"u7\",\"uname\":\"小明\"}");
        UserManager.setUserInfo(null);
        SyncHelper.getInstance(app).connect(false, false);
        keep(1, 101, "春晓", "春", "chūn");
        // Both words sit in lesson 101, so they are children of one group; deleting one must leave
        // the other shown.
        keep(1, 101, "春晓", "晓", "xiǎo");
        final FavoritesActivity a = review(1);
        a.findViewById(R.id.fav_sync).performClick();
        waitFor(() -> a.getString(R.string.sync_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the server's collections map holds an entry keyed by the uid
        // from the stored JSON.
        assertTrue(((Map<?, ?>) BackendStub.store().get("collections")).containsKey("u7"));

        // the rows as the list shows them, each group open
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.favorites_listview_id);
        // Groups are expanded and the main looper idled so the ListView lays out child rows; the
        // long press below needs a laid-out row, not an adapter view.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int r = 0; r < list.getChildCount(); r++) {
            // Only a row tagged with an Integer and showing 晓 gets the press.
            if (list.getChildAt(r).getTag() instanceof Integer && texts(list.getChildAt(r)).contains("晓")) {
                // a finger held on the row, then lifted
                long t = SystemClock.uptimeMillis();
                list.getChildAt(r).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                // Idling 100 ms past the long-press timeout lets the row's pending long-press
                // check fire while the finger is still down.
                shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
                // The up event keeps down time t and takes the current uptime as its event time.
                list.getChildAt(r).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the long press only asks: the word's page does not open as well
        assertNull(shadowOf(a).getNextStartedActivity());
        // Confirms the delete dialog raised by the long press.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // After the confirmation the deleted word leaves the list while the other word of the same
        // lesson stays.
        waitFor(() -> !groupTexts(a).contains("晓"));
        assertTrue(groupTexts(a).contains("春"));
    }
}
