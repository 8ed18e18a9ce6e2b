/*
 * Robolectric tests of MainActivity's found tab and the plaza it opens, built on AccountTestBase.
 * setUp clears the static Volley queue and the stubbed voices, articles and praises. It then
 * releases two recordings, copies the bundled book.db into a temporary cache dir, sets book 1 and
 * opens the found tab. openPlaza, page and row find the plaza pager's fragments and list rows.
 * touch sends raw touches. logIn creates a session known to both the backend sessions map and the
 * settings.
 */
package com.kk.kkyuwen.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.account.AccountTestBase;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.FindSearchActivity;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.activity.NewsDetailActivity;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.stub.FoundApi;
import com.kk.kkyuwen.stub.SocialApi;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.FindMainFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The found tab as MainActivity hosts it: the found page, the plaza, the play card, back. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest extends AccountTestBase {
    /**
     * A fresh temporary folder for each test, used as UserManager's cache dir.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh queue: an answer the last test left undelivered would hold back the same URL, and
        // a late one would reach this test's screen.
        Field queue = RequestQueueManager.class.getDeclaredField("mQueue");
        // The field is read and written with get(null) and set(null, …), so it is static; an
        // always-true cancelAll filter drops every pending request before stop.
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
            ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
        }
        // Recordings, articles and praises left by earlier tests are removed before new ones are
        // released.
        BackendStub.store().remove("voices");
        BackendStub.store().remove("articles");
        BackendStub.store().remove("praises");
        // One recording by a new user for lesson 101, and one for lesson 999999, which the found
        // page must still list without a lesson name.
        FoundApi.release(AccountApi.newUser("小明").uid, 101, "我读春晓");
        FoundApi.release("u2", 999999, "没有的课");
        // Every recording plays for 3000 ms; the play tests idle 3500 ms to pass one recording's
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        UserManager.setCacheDir(tmp.getRoot().getPath() + "/");
        // The bundled book.db is copied to dict/book.db under the fresh cache dir, so each test
        // reads an unchanged copy.
        File dict = new File(tmp.getRoot(), "dict");
        dict.mkdirs();
        Files.copy(new File("src/main/assets/book.db").toPath(), new File(dict, "book.db").toPath());
        BookDatabase.forName("").close();
        SettingDao.setCurrentBookId(app, 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_found_button).performClick();
        // Idling the main looper runs the work the tab switch posted, so the found page exists
        // when a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout records() {
        return (LinearLayout) activity.findViewById(R.id.found_record_list);
    }

    /**
     * News and recordings, a lesson and an article open; a lesson no lookup finds still lets the batch show;
     * a row shows its praise count and shares who read which lesson.
     */
    @Test
    public void foundPageShowsNewsAndRecordingsWithTheirLessons() throws Exception {
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.found_news_list)).getChildCount() == 3);
        waitFor(() -> records().getChildCount() == 2);
        TextView lesson = null;
        // Only the lesson-101 recording gets a lesson name; the other leaves its text empty, so
        // the loop keeps the non-empty one.
        for (int i = 0; i < 2; i++) {
            TextView t = (TextView) records().getChildAt(i).findViewById(R.id.found_item_kewen);
            if (t.getText().length() > 0) {
                lesson = t;
            }
        }
        assertEquals("春晓", lesson.getText().toString());
        lesson.performClick();
        assertEquals(KewenInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((LinearLayout) activity.findViewById(R.id.found_news_list)).getChildAt(0).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The first news row opens the article whose id matches the first stored article.
        assertEquals(SocialApi.articles().get(0).id, news.getStringExtra("artic_id"));
        View row = (View) lesson.getParent();
        // Nobody has praised the recording yet, so its count reads 0.
        assertEquals("0", ((TextView) row.findViewById(R.id.found_item_praise)).getText().toString());
        row.findViewById(R.id.found_item_share).performClick();
        // The share dialog's relative_weixin choice sends text that must begin with the reader and
        // the lesson title.
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_weixin).performClick();
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("小明朗读了《春晓》"));
    }

    /** A material cover without the dictionary app offers its download. */
    @Test
    public void materialCoverWithoutTheDictionaryOffersItsDownload() {
        activity.findViewById(R.id.found_material_general).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView message = (TextView) d.findViewById(R.id.dialog_message);
        String text = message.getText().toString();
        // Either the wifi or the mobile-data wording is accepted, so the check holds whatever
        // network type the shadow reports.
        assertTrue(text.equals(app.getString(R.string.detail_download_kkdict_dialog_wifi_text_found))
                || text.equals(app.getString(R.string.detail_download_kkdict_dialog_3g_text_found)));
    }

    /** The plaza's recommend page, its play card (play, pause), back to the found page and in again. */
    @Test
    public void plazaListsPlaysAndGoesBack() throws Exception {
        ListView list = openPlaza(2);
        // Row 1 of the recommend page is the lesson-101 recording.
        waitFor(() -> ((TextView) row(list, 1).findViewById(R.id.found_item_kewen)).getText().toString().equals("春晓"));
        touch(row(list, 1).findViewById(R.id.found_item_name)); // a finger on the row, beside its buttons
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("小明", ((TextView) card.findViewById(R.id.base_info_username)).getText().toString());
        assertEquals("春晓", ((TextView) card.findViewById(R.id.base_info_kewen_name)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.base_info_book_press)).getText().length() > 0);
        // The first tap plays: the playing icon shows and the fragment reports isPlazaRefreshing;
        // a second tap pauses and that report turns false.
        card.findViewById(R.id.base_info_play_btn).performClick();
        View icon = activity.findViewById(R.id.music_playing_view_img);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        FindMainFragment found = (FindMainFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_content_found");
        waitFor(found::isPlazaRefreshing);
        card.findViewById(R.id.base_info_play_btn).performClick();
        waitFor(() -> !found.isPlazaRefreshing());
        // resumed and played to its end, the card shows play again
        card.findViewById(R.id.base_info_play_btn).performClick();
        // 3500 ms exceeds the 3000 ms duration from setUp, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(R.drawable.list_play_button_selector,
                shadowOf(card.findViewById(R.id.base_info_play_btn).getBackground()).getCreatedFromResId());
        // A full back press (down, then up) must return from the plaza to the found page's plaza
        // entry.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> activity.findViewById(R.id.found_plaza_entry) != null && activity.findViewById(R.id.found_plaza_entry).isShown());
        assertTrue(openPlaza(2).isShown());
    }

    /** Back on the plaza still returns to the found page after another tab was shown. */
    @Test
    public void backOnThePlazaAfterATabSwitch() throws Exception {
        // a phone used by touch: the main screen's window opens in touch mode
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The activity is rebuilt after touch mode is set, because the one from setUp was created
        // before it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_found_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openPlaza(2);
        // Switching to the mine tab and back before pressing back.
        activity.findViewById(R.id.main_mine_button).performClick();
        activity.findViewById(R.id.main_found_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        View entry = activity.findViewById(R.id.found_plaza_entry);
        assertTrue(entry != null && entry.isShown());
    }

    /**
     * A row's play goes on through the list and stops after the last, or on another tab (the playing
     * icon shows it; the main screen's volume tip shows while it plays).
     */
    @Test
    public void playingGoesThroughTheListInTurn() throws Exception {
        ListView list = openPlaza(2);
        row(list, 0).findViewById(R.id.found_item_play).performClick();
        View icon = activity.findViewById(R.id.music_playing_view_img);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        // Each recording lasts 3000 ms. After 3500 ms the second row is playing, so the icon
        // stays; after another 3500 ms the last row has ended and the icon is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, icon.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.GONE, icon.getVisibility());
        row(list, 0).findViewById(R.id.found_item_play).performClick();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The volume tip is taken to be the content view's last child.
        View volumeTip = content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> volumeTip.getVisibility() == View.VISIBLE);
        // Switching to the study tab must stop playback, hiding both the icon and the tip.
        activity.findViewById(R.id.main_study_button).performClick();
        waitFor(() -> icon.getVisibility() == View.GONE && volumeTip.getVisibility() == View.GONE);
    }

    /** Load-more asks for the next page while the pages come full, then stops; a pull refreshes. */
    @Test
    public void plazaLoadsMoreUntilTheLastPageAndRefreshes() throws Exception {
        // 19 more releases plus the 2 from setUp make 21 recordings; the first page holds 20.
        for (int i = 0; i < 19; i++) {
            FoundApi.release("u" + i, 101, "春晓");
        }
        ListView list = openPlaza(20);
        // Scrolling to the last row asks for the next page, which brings the list to 21 rows.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 21);
        // The second page came back short (1 of 20), so a later scroll must not load again: the
        // new release stays unseen and the count stays 21.
        FoundApi.release("new", 101, "春晓");
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(list.getHeaderViewsCount() + 21, list.getAdapter().getCount());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A 190 px downward drag from the top (y 10 to 200) is the pull that refreshes.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 200, 0));
        // After the refresh the newest release heads the list and only the first page, 20 rows,
        // remains.
        waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.found_item_name)).getText().toString()
                .equals("new"));
        assertEquals(list.getHeaderViewsCount() + 20, list.getAdapter().getCount());
    }

    /** Praise needs a session (else the phone login opens), then counts once; share sends the row's link. */
    @Test
    public void praiseAndShareARow() throws Exception {
        ListView list = openPlaza(2);
        TextView praise = (TextView) row(list, 0).findViewById(R.id.found_item_praise);
        // Without a session, praise opens PhoneLoginActivity; the recommend page keeps its login
        // notice hidden.
        praise.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, page(0).findViewById(R.id.find_login_notice).getVisibility());
        logIn("小红");
        // After logIn the same tap counts one praise and marks the button selected.
        praise.performClick();
        waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.found_item_praise)).getText().toString()
                .equals("1"));
        assertTrue(row(list, 0).findViewById(R.id.found_item_praise).isSelected());
        row(list, 0).findViewById(R.id.found_item_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_weixin).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The shared link must carry the row's vid parameter.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("vid=p"));
    }

    /**
     * The user card opens the phone login without a session, shows the user after a login and goes
     * once the info is complete; the search button opens the search.
     */
    @Test
    public void userCardAndSearchButtonOpenTheirScreens() throws Exception {
        ListView list = openPlaza(2);
        // Without a session, the user card's complete-info button opens the phone login.
        list.findViewById(R.id.user_card_complete_info_btn).performClick();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        logIn("小红");
        // The login-success broadcast makes the card show the new user's name.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("param_login_success_getuserinfo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红", ((TextView) list.findViewById(R.id.user_card_name)).getText().toString());
        // The info-complete broadcast removes the card, so its name view is gone from the list.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.kk.kkyuwen.action_broadcast_info_complete"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, list.findViewById(R.id.user_card_name));
        assertEquals(app.getString(R.string.found_search), ((TextView) activity.findViewById(R.id.find_search_btn)).getText().toString());
        activity.findViewById(R.id.find_search_btn).performClick();
        assertEquals(FindSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a rotation the plaza lists its recordings again, and its user card opens the phone login. */
    @Test
    public void plazaAfterARotation() throws Exception {
        // The controller is kept so the activity can be recreated as a rotation would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.main_found_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openPlaza(2);
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity must load the plaza's two rows again.
        ListView list = openPlaza(2);
        list.findViewById(R.id.user_card_complete_info_btn).performClick();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The friends' page: -304 without a session shows the login notice; no friends shows the empty view. */
    @Test
    public void friendsPageShowsLoginNoticeThenEmptyView() throws Exception {
        openPlaza(2);
        activity.findViewById(R.id.find_friend_publish_btn).performClick();
        // Page 2 of the pager is the friends page; without a session it shows the login notice.
        waitFor(() -> page(2) != null && page(2).findViewById(R.id.find_login_notice).getVisibility() == View.VISIBLE);
        logIn("小红");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("param_login_success_getuserinfo"));
        // After a login and its broadcast, the friends page shows its empty view and hides the
        // notice.
        waitFor(() -> page(2).findViewById(R.id.find_empty_friends).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(2).findViewById(R.id.find_login_notice).getVisibility());
    }

    /** A page that fails shows the failed view; tapping it loads again. */
    @Test
    public void aFailedPageShowsItsViewAndRetries() throws Exception {
        // The found page's requests end first: a connection the stand-in takes as it stops fails it.
        waitFor(() -> records().getChildCount() == 2);
        // The server stops only after the found page's records arrive, so only the plaza's
        // requests fail.
        server.stop();
        activity.findViewById(R.id.found_plaza_entry).performClick();
        waitFor(() -> page(0) != null && page(0).findViewById(R.id.find_load_fail).getVisibility() == View.VISIBLE);
        // the user card above it still takes a touch: its close button removes it
        touch(page(0).findViewById(R.id.user_card_close));
        // Closing the card removes the list's only header.
        assertEquals(0, ((ListView) page(0).findViewById(R.id.find_content_list)).getHeaderViewsCount());
        // Restarted into the same field, so whatever later stops server stops this instance.
        server = BackendStub.start();
        page(0).findViewById(R.id.find_load_fail).performClick();
        ListView list = (ListView) page(0).findViewById(R.id.find_content_list);
        // A tap on the failed view loads again and the two recordings return.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
    }

    /** -305 (the session expired): the forced-logout dialog. */
    @Test
    public void anExpiredSessionShowsTheForcedLogout() throws Exception {
        // A session string that no logIn in this test registered.
        SettingDao.setKkssid(app, "UDBSESSIONID=gone;kkssid=gone");
        activity.findViewById(R.id.found_plaza_entry).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        // The dialog that appears must carry the forced-logout text.
        assertEquals(app.getString(R.string.forced_logout_dialog_text), message.getText().toString());
    }

    /** Opens the plaza and waits for the recommend page's rows. */
    private ListView openPlaza(int rows) {
        // Waits first for the pager's page 0 fragment. It then waits until the adapter holds the
        // headers plus the expected rows and at least one non-header child is laid out, so row can
        // reach it.
        activity.findViewById(R.id.found_plaza_entry).performClick();
        waitFor(() -> page(0) != null);
        ListView list = (ListView) page(0).findViewById(R.id.find_content_list);
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + rows
                && list.getChildCount() > list.getHeaderViewsCount());
        return list;
    }

    /** A page of the plaza's pager, by position. */
    private View page(int position) {
        // Pager fragments are tagged "android:switcher:<pager id>:<position>"; null is returned
        // while that fragment or its view is absent.
        Fragment f = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.find_content_viewpager + ":" + position);
        return f == null ? null : f.getView();
    }

    /**
     * Idles first so layout is current, then maps a data position to a child index. For example, 1
     * header, position 1 and first visible 0 give child 2.
     */
    private View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    /** A finger down and up at the view's top left corner, and the click it posts. */
    private static void touch(View v) {
        // The touch lands 1 px inside the view's top left corner in window coordinates and goes to
        // the root view, so parents between it and the view see it as on a device.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
        }
        // 500 ms of idling lets the click posted by the up event run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private void logIn(String name) {
        // A new user's session id "sid" + uid is put in the backend's sessions, set as both cookie
        // parts in settings, and the user's JSON is stored as the signed-in info.
        AccountApi.User u = AccountApi.newUser(name);
        BackendStub.sessions().put("sid" + u.uid, u.uid);
        SettingDao.setKkssid(app, "UDBSESSIONID=sid" + u.uid + ";kkssid=sid" + u.uid);
        SettingDao.setInfo(app, u.json());
    }
}
