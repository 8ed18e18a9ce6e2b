/*
 * Checks the mine tab of MainActivity, logged out and logged in. For the logged-in case the test
 * creates two users through AccountApi and calls make_friend.do for the first user using the
 * second user's session cookie. It then stores the first user's session and info in SettingDao and
 * clears UserManager's token and info. The tab's unread count arrives later, so it is polled with
 * waitFor, and a logout broadcast sent through LocalBroadcastManager resets the header.
 */
package com.kk.kkyuwen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.AdditionalDownloadActivity;
import com.kk.kkyuwen.activity.FriendsActivity;
import com.kk.kkyuwen.activity.FriendsSearchActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.MessageActivity;
import com.kk.kkyuwen.activity.MyRecordActivity;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.activity.UserInfoActivity;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The mine tab: its header and rows, logged out and in, and its refresh on the session's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MineTest extends MainTestBase {

    /**
     * Opens the main screen and switches to the mine tab.
     */
    private MainActivity mineTab() {
        MainActivity a = main().get();
        tap(a, R.id.main_mine_button);
        return a;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutRowsOpenTheirScreensOrTheLogin() {
        MainActivity a = mineTab();
        assertEquals(a.getString(R.string.mine_login), text(a, R.id.mine_header_name));
        // Pairs of row id and expected activity: logged out, the header, message and friends rows
        // lead to the phone login, the others to their own screens.
        Object[][] rows = {{R.id.mine_header, PhoneLoginActivity.class}, {R.id.mine_message_row, PhoneLoginActivity.class},
                {R.id.mine_friends_row, PhoneLoginActivity.class}, {R.id.mine_record_row, MyRecordActivity.class},
                {R.id.mine_download_row, AdditionalDownloadActivity.class}, {R.id.mine_setting_row, SettingActivity.class}};
        for (Object[] row : rows) {
            tap(a, (Integer) row[0]);
            started((Class<?>) row[1]);
        }
        tap(a, R.id.mine_news_row);
        // The news row's activity is checked by its class name string.
        assertEquals("com.kk.kkyuwen.activity.MyNewsActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedInShowsTheUserAndTheUnreadCounts() throws Exception {
        AccountApi.User me = AccountApi.newUser("小明");
        AccountApi.User other = AccountApi.newUser("小红");
        // Each session id is "sid" plus the uid, mapped to that uid in the session table; the
        // second user's id is the cookie for the call below.
        BackendStub.sessions().put("sid" + other.uid, other.uid);
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/friend/make_friend.do?uid=" + me.uid).openConnection();
        c.setRequestProperty("Cookie", "UDBSESSIONID=sid" + other.uid);
        // 200 means the call was accepted, giving the count of 1 read below.
        assertEquals(200, c.getResponseCode());
        BackendStub.sessions().put("sid" + me.uid, me.uid);
        SettingDao.setKkssid(context, "UDBSESSIONID=sid" + me.uid + ";kkssid=sid" + me.uid);
        SettingDao.setInfo(context, me.json());
        // Cached token and info are cleared, leaving only what SettingDao now holds.
        UserManager.setUserToken("");
        UserManager.setUserInfo(null);

        MainActivity a = mineTab();
        assertEquals("小明", text(a, R.id.mine_header_name));
        waitFor(() -> a.findViewById(R.id.mine_message_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(a, R.id.mine_message_count));
        tap(a, R.id.mine_message_row);
        assertEquals(1, started(MessageActivity.class).getIntExtra("friendReqNewCount", 0));
        tap(a, R.id.mine_header);
        started(UserInfoActivity.class);
        tap(a, R.id.mine_friends_row);
        started(FriendsActivity.class);
        tap(a, R.id.mine_add_friends_row);
        started(FriendsSearchActivity.class);
        tap(a, R.id.mine_share_code_row);
        // The share-code dialog shows the user's uid.
        assertEquals(me.uid, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_code_text)).getText().toString());

        // logging out elsewhere: the header follows the broadcast
        SettingDao.setKkssid(context, "");
        UserManager.setUserToken("");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_logout"));
        // LocalBroadcastManager delivers through the main looper, so idling runs the receiver
        // before the header is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.mine_login), text(a, R.id.mine_header_name));
        // The count view goes GONE, not just invisible.
        assertTrue(a.findViewById(R.id.mine_message_count).getVisibility() == View.GONE);
    }
}
