/*
 * Drives login, logout and the user protocol screen through real activities under Robolectric,
 * with BackendStub answering the app's requests. Each test types into views and clicks, then
 * waitFor runs the main looper until an answer from a worker thread shows up as a broadcast,
 * toast, dialog or finishing activity. Assertions then compare three things: the cookie kept by
 * SettingDao, BackendStub's session map, and UserManager's cached token and profile. The base
 * class resets all three before each test.
 */
package com.kk.kkyuwen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.MyNewsActivity;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.activity.ThirdPartyLoginActivity;
import com.kk.kkyuwen.activity.UserProtocolActivity;
import com.kk.kkyuwen.c.migration.NewsEntry;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.sync.collection.CollectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {

    @Test
    public void phoneLoginKeepsTheSessionAndProfile() {
        // The user is registered with AccountApi first so the login finds the account. Its uid is
        // later checked against the new session.
        AccountApi.User u = user("13800000001", "secret1");
        final List<String> got = new ArrayList<String>();
        // The test waits on the login-success broadcast; by the time it arrives, the cookie and
        // the profile are already stored.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction());
            }
        }, new IntentFilter("param_login_success_getuserinfo"));
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        text(a, R.id.login_account_edit, "13800000001");
        text(a, R.id.login_password_edit, "secret1");
        click(a, R.id.login_button);
        waitFor(() -> !got.isEmpty());

        // Set-Cookie "UDBSESSIONID=t" is kept as "UDBSESSIONID=t;kkssid=t", t a live session.
        String cookie = SettingDao.getKkssid(context);
        // "UDBSESSIONID=" has 13 characters, so "UDBSESSIONID=sid7;kkssid=sid7" yields "sid7", the
        // text up to the first semicolon.
        String sid = cookie.substring("UDBSESSIONID=".length(), cookie.indexOf(';'));
        assertEquals("UDBSESSIONID=" + sid + ";kkssid=" + sid, cookie);
        assertEquals(u.uid, BackendStub.sessions().get(sid));
        assertEquals(cookie, UserManager.getUserToken());
        assertEquals("小明", UserManager.getUserInfo().getUname());
        // This device's data: the user is asked whether it joins the account.
        assertEquals(a.getString(R.string.sync_keep_old_data), dialogMessage());
        // Accepting the question about this device's data finishes the login screen.
        dialogClick(R.id.dialog_positive);
        assertTrue(a.isFinishing());
    }

    @Test
    public void mergeCarriesFavoritesKeptLoggedOut() {
        // the collection library and its helper are singletons that keep the first test's application
        ReflectionHelpers.setStaticField(CollectionManager.class, "instance", null);
        // Both singletons are cleared together, so the favorite below is stored for this test's
        // application.
        ReflectionHelpers.setStaticField(SyncHelper.class, "sInstance", null);
        AccountApi.User u = user("13800000004", "secret4");
        // The favorite is saved before logging in, so it is part of the logged-out data the merge
        // carries over.
        CollectionManager.getInstance(context).addItem(0, NewsEntry.create("n1", "校园里的春天", "校园", ""));
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        text(a, R.id.login_account_edit, "13800000004");
        text(a, R.id.login_password_edit, "secret4");
        click(a, R.id.login_button);
        // Here the test waits for the merge question rather than for a broadcast.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // 合并
        dialogClick(R.id.dialog_positive);
        // After the merge, the collection's current sid is the user's uid.
        assertEquals(u.uid, CollectionManager.getInstance(context).getCurrentSid());
        MyNewsActivity news = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        ListView list = (ListView) news.findViewById(R.id.list_view);
        // The list loads asynchronously. Once it has two entries, position 1 holds the merged
        // favorite.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("校园里的春天", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void loginStatusesShowTheirMessage() {
        // The account exists, so the first attempt fails on the password, not on the account.
        user("13800000002", "secret2");
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        text(a, R.id.login_account_edit, "13800000002");
        text(a, R.id.login_password_edit, "wrong1");
        click(a, R.id.login_button);
        waitFor(() -> "密码错误".equals(toast()));
        // The wrong password stays in its field; only the account changes, to one that was never
        // registered.
        text(a, R.id.login_account_edit, "13900000000");
        click(a, R.id.login_button);
        waitFor(() -> "账号不存在".equals(toast()));
        // Neither failure stored a cookie or closed the screen.
        assertEquals("", SettingDao.getKkssid(context));
        assertFalse(a.isFinishing());
        // An empty account gets a prompt toast that is checked right after the click, with no
        // waiting.
        text(a, R.id.login_account_edit, "");
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.register_input_null_prompt_text), toast());
    }

    @Test
    public void thirdPartyLoginKeepsTheSession() {
        ThirdPartyLoginActivity a = Robolectric.buildActivity(ThirdPartyLoginActivity.class).setup().get();
        click(a, R.id.third_party_qq);
        // Either the merge question or the activity finishing shows that the QQ login's answer was
        // handled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || a.isFinishing());
        String cookie = SettingDao.getKkssid(context);
        String sid = cookie.substring("UDBSESSIONID=".length(), cookie.indexOf(';'));
        // The session's uid leads to the user the server created for the platform account.
        AccountApi.User u = AccountApi.users().get(BackendStub.sessions().get(sid));
        assertTrue(u.uname.startsWith("qq_"));
        assertEquals(u.uname, UserManager.getUserInfo().getUname());
    }

    @Test
    public void thirdPartyLoginRefusedCanBeTriedAgain() {
        // Calls the private loginToServer directly with an empty token, skipping the platform's
        // own login step.
        ThirdPartyLoginActivity a = Robolectric.buildActivity(ThirdPartyLoginActivity.class).setup().get();
        // the platform handed back no token, and the server refuses the login
        ReflectionHelpers.callInstanceMethod(a, "loginToServer", ReflectionHelpers.ClassParameter.from(String.class, "qq"),
                ReflectionHelpers.ClassParameter.from(String.class, ""),
                ReflectionHelpers.ClassParameter.from(String.class, "qq_device"));
        waitFor(() -> "登录信息不全".equals(toast()));
        // The refusal hides the progress image.
        assertEquals(View.GONE, a.findViewById(R.id.requesting_image).getVisibility());
        // The same button then completes a normal login.
        click(a, R.id.third_party_qq);
        waitFor(() -> ShadowDialog.getLatestDialog() != null || a.isFinishing());
        assertTrue(SettingDao.getKkssid(context).startsWith("UDBSESSIONID="));
    }

    @Test
    public void logoutClearsTheSessionAndAvatar() throws Exception {
        AccountApi.User u = user("13800000003", "secret3");
        // Setting a thumb URL lets the test name the cached portrait file that logout must delete.
        u.thumb = "http://images.example/avatar/" + u.uid + ".png";
        loggedIn(u);
        // the portrait as the profile's upload caches it: named by the hash of its URL
        File avatar = new File(UserManager.getCacheDir() + "image/" + AppUtils.toMd5Hex(u.thumb.getBytes()));
        avatar.getParentFile().mkdirs();
        assertTrue(avatar.createNewFile());
        final List<String> got = new ArrayList<String>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction());
            }
        }, new IntentFilter("broadcast_logout"));
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With the session stored by loggedIn, the logout line is shown.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.setting_logout_line).getVisibility());
        click(a, R.id.setting_logout_button_id);
        waitFor(a::isFinishing);
        // Exactly one logout broadcast is sent.
        assertEquals(1, got.size());
        assertEquals("", SettingDao.getKkssid(context));
        assertEquals("", SettingDao.getInfo(context));
        assertEquals("", UserManager.getUserToken());
        assertFalse(avatar.exists());
        // Logout ends the server-side session as well as clearing the local cookie.
        assertFalse(BackendStub.sessions().containsKey("sid" + u.uid));
    }

    @Test
    public void protocolOpensFromLogin() {
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        click(a, R.id.login_protocol_text);
        // The click starts UserProtocolActivity. Building it from that same intent tests the
        // screen as it was launched.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), next.getComponent().getClassName());
        UserProtocolActivity p = Robolectric.buildActivity(UserProtocolActivity.class, next).setup().get();
        // The protocol text view must hold some text.
        assertTrue(((android.widget.TextView) p.findViewById(R.id.user_protocol_text)).getText().length() > 0);
    }
}
