package com.kk.kkyuwen.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.account.AccountTestBase;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.stub.FoundApi;
import com.kk.kkyuwen.util.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The found tab as MainActivity hosts it: the found page, the plaza, the play card, back. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest extends AccountTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh queue: an answer the last test left undelivered would hold back the same URL.
        Field queue = RequestQueueManager.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
        }
        BackendStub.store().remove("voices");
        BackendStub.store().remove("news");
        FoundApi.news().add(new String[]{"1", "春天的古诗"});
        FoundApi.release("u1", 101, "春晓");
        FoundApi.release("u2", 999999, "没有的课");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        UserManager.setCacheDir(tmp.getRoot().getPath() + "/");
        File dict = new File(tmp.getRoot(), "dict");
        dict.mkdirs();
        Files.copy(new File("src/main/assets/book.db").toPath(), new File(dict, "book.db").toPath());
        BookDatabase.forName("").close();
        SettingDao.setCurrentBookId(app, 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_found_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout records() {
        return (LinearLayout) activity.findViewById(R.id.found_record_list);
    }

    /** Job 1; also the rule that a lesson no lookup finds still lets the batch show (F21). */
    @Test
    public void foundPageShowsNewsAndRecordingsWithTheirLessons() throws Exception {
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.found_news_list)).getChildCount() == 1);
        waitFor(() -> records().getChildCount() == 2);
        TextView lesson = null;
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
    }

    /** Jobs 2-4: the plaza's recommend page, its play card, and back to the found page. */
    @Test
    public void plazaListsPlaysAndGoesBack() throws Exception {
        activity.findViewById(R.id.found_plaza_entry).performClick();
        waitFor(() -> activity.findViewById(R.id.find_content_viewpager) != null);
        ListView list = (ListView) activity.findViewById(R.id.find_content_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_info_username);
        assertTrue(name.getText().toString().startsWith("u"));
        ShadowDialog.getLatestDialog().findViewById(R.id.base_info_play_btn).performClick();
        View icon = activity.findViewById(R.id.music_playing_view_img);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> activity.findViewById(R.id.found_plaza_entry) != null);
    }

    /** The friends' page without a session: -304 shows the login notice. */
    @Test
    public void friendsPageWithoutSessionShowsLoginNotice() throws Exception {
        activity.findViewById(R.id.found_plaza_entry).performClick();
        waitFor(() -> activity.findViewById(R.id.find_friend_publish_btn) != null);
        activity.findViewById(R.id.find_friend_publish_btn).performClick();
        waitFor(() -> hasVisibleLoginNotice(activity.getWindow().getDecorView()));
    }

    private static boolean hasVisibleLoginNotice(View v) {
        if (v.getId() == R.id.find_login_notice && v.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasVisibleLoginNotice(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
