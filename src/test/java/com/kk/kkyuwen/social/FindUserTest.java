package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FindUserInfoActivity;
import com.kk.kkyuwen.provider.DictDataBaseHelper;
import com.kk.kkyuwen.provider.DictProvider;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another user's card: its add button's states and the friend request, against the stand-in with two users. */
@RunWith(RobolectricTestRunner.class)
public class FindUserTest {
    BackendStub server;
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BackendStub.start();
        Field helper = DictProvider.class.getDeclaredField("sDbHelper");
        helper.setAccessible(true);
        helper.set(null, new DictDataBaseHelper(context, "kkyuwen.db", 7));
        UserManager.application = (Application) context;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void loggedIn(AccountApi.User u) {
        BackendStub.sessions().put("sid" + u.uid, u.uid);
        SettingDao.setKkssid(context, "UDBSESSIONID=sid" + u.uid + ";kkssid=sid" + u.uid);
        SettingDao.setInfo(context, u.json());
        UserManager.setUserToken("");
        UserManager.setUserInfo(null);
    }

    FindUserInfoActivity card(AccountApi.User u) {
        Intent intent = new Intent(context, FindUserInfoActivity.class)
                .putExtra("user_info_name", u.uname).putExtra("user_info_uid", u.uid);
        FindUserInfoActivity a = Robolectric.buildActivity(FindUserInfoActivity.class, intent).setup().get();
        TextView school = (TextView) a.findViewById(R.id.user_friend_card_school);
        waitFor(() -> school.getText().length() > 0);
        return a;
    }

    @Test
    public void requestThenFriendsHidesTheButton() throws Exception {
        AccountApi.User me = AccountApi.newUser("小明");
        AccountApi.User other = AccountApi.newUser("小红");
        other.school = "实验小学";
        loggedIn(me);
        FindUserInfoActivity a = card(other);
        View add = a.findViewById(R.id.user_friend_add_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        waitFor(() -> a.findViewById(R.id.requesting_image).getVisibility() == View.GONE);
        assertEquals("已发送好友请求", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isEnabled());

        // The other user agrees (as the messages tab sends it); the card then shows friends.
        loggedIn(other);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://api.example/friend/agree_friend.do?yes=1&uid=" + me.uid).openConnection();
        c.setRequestProperty("Cookie", "UDBSESSIONID=sid" + other.uid);
        assertEquals(200, c.getResponseCode());
        loggedIn(me);
        FindUserInfoActivity b = card(other);
        assertEquals(View.INVISIBLE, b.findViewById(R.id.user_friend_add_btn).getVisibility());
    }
}
