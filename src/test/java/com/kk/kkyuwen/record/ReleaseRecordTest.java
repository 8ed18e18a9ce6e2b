/*
 * Builds a backend in which three users have takes of lesson 101, one of them a friend of the
 * signed-in user with one praised take, then opens ReleaseRecordActivity for that lesson and
 * checks its three pager tabs: mine, friends' and others'. setUp starts a fresh BackendStub for
 * each test, resets the process-wide CallStateMonitor and empties recordings, and tearDown stops
 * the stub. The tabs load asynchronously, so every check waits on item counts read through the
 * pager's fragments. The test ends by driving playback and then a ringing call through the shadow
 * telephony service.
 */
package com.kk.kkyuwen.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.ReleaseRecordActivity;
import com.kk.kkyuwen.social.SocialTestBase;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.CallStateMonitor;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ReleaseTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReleaseRecordTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        RecordTabTest.currentBook(RuntimeEnvironment.getApplication());
        // Every MediaPlayer data source reports a 3000 ms duration with no preparation delay, so
        // playback can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The call monitor is the process's: this test's application gets its own, on its telephony service.
        Field monitor = CallStateMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        // The field is static, hence the null receiver; it is cleared before the getInstance call
        // that follows.
        monitor.set(null, null);
        UserManager.phoneStateMonitor = CallStateMonitor.getInstance(RuntimeEnvironment.getApplication());
        UploadTest.noRecordings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Releases n takes of the lesson as the user of session sid; the last one's vid. */
    private static String releaseAs(String sid, String uid, int kewen, int n) throws Exception {
        // Maps the session to the uid in the stub and sends it as the app's token, so the releases
        // are made as that user.
        BackendStub.sessions().put(sid, uid);
        UserManager.setUserToken("UDBSESSIONID=" + sid);
        // One file is rewritten on every call and released n times; with n of 0 the result is
        // null.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "r.mp3");
        Files.write(file.toPath(), UploadTest.mp3());
        String vid = null;
        for (int i = 0; i < n; i++) {
            vid = MyRecordTest.release(file.getPath(), kewen);
        }
        return vid;
    }

    private static ListView page(Activity activity, int position) {
        int pager = R.id.release_content_viewpager;
        Fragment tab = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager + ":" + position);
        // Null until the fragment exists and has built its view, so callers must treat null as not
        // loaded yet.
        return tab == null || tab.getView() == null ? null
                : (ListView) tab.getView().findViewById(R.id.release_record_list);
    }

    private static int count(Activity activity, int position) {
        ListView list = page(activity, position);
        // -1 marks a tab that has not loaded, and it never matches the counts the test waits for.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Mine, friends' (a friend made through the requests) and others' recordings of a lesson, each on
     * its tab, with their praise; the others' second page
     * comes when the list is scrolled to its end; a recording plays, and a call pauses it.
     */
    @Test
    public void aLessonsRecordingsByTab() throws Exception {
        AccountApi.User me = AccountApi.newUser("小明");
        AccountApi.User friend = AccountApi.newUser("小红");
        SocialTestBase.befriend(me, friend);
        // The later of the friend's two takes is the one praised, with the praise sent as the
        // signed-in user.
        String praised = releaseAs("s2", friend.uid, 101, 2);
        SocialTestBase.call(me, "http://api.example/voice/praise.do?vid=" + praised);
        releaseAs("s3", "u3", 101, 10);
        releaseAs("s4", "u4", 101, 10);
        releaseAs("s4", "u4", 102, 1);
        releaseAs("s1", me.uid, 101, 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseRecordActivity.class)
                .putExtra(ReleaseRecordActivity.EXTRA_KEWEN_ID, 101);
        Activity activity = Robolectric.buildActivity(ReleaseRecordActivity.class, intent).setup().get();
        // Waits for all three tabs: mine holds my 3 takes, friends' the friend's 2, and others' a
        // first page of 20.
        UploadTest.waitFor(() -> count(activity, 0) == 3 && count(activity, 1) == 2 && count(activity, 2) == 20);
        ListView friends = page(activity, 1);
        // Row 0 of the friends' tab must show a praise count of 1, from the single praise made
        // above.
        assertEquals("1", ((TextView) friends.getAdapter().getView(0, null, friends)
                .findViewById(R.id.base_info_item_count_btn)).getText().toString());
        // After the tap on the others' button, that tab still holds only its first page of 20.
        activity.findViewById(R.id.release_other_publish_btn).performClick();
        UploadTest.waitFor(() -> count(activity, 2) == 20);
        // Selecting row 19, the last of the first page, brings in the next page and raises the
        // count to 22.
        page(activity, 2).setSelection(19);
        UploadTest.waitFor(() -> count(activity, 2) == 22);

        // a recording of mine plays from the stand-in
        ListView mine = page(activity, 0);
        // getView with a null convertView builds a fresh row, and its play button is clicked.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.base_info_play_btn).performClick();
        ReleaseTabFragment tab = (ReleaseTabFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.release_content_viewpager + ":0");
        UploadTest.waitFor(tab::isPlaying);

        // an incoming call pauses it
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing is reported through the shadow telephony service, the one the CallStateMonitor
        // from setUp was built on.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        UploadTest.waitFor(() -> !tab.isPlaying());
    }
}
