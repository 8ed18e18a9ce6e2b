package com.kk.kkyuwen.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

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
import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in for each test; two users befriend through its endpoints. */
abstract class SocialTestBase {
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

    /** Calls an endpoint as the given user. */
    static int call(AccountApi.User as, String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestProperty("Cookie", "UDBSESSIONID=sid" + as.uid);
        BackendStub.sessions().put("sid" + as.uid, as.uid);
        return c.getResponseCode();
    }

    static void befriend(AccountApi.User a, AccountApi.User b) throws Exception {
        call(a, "http://api.example/friend/make_friend.do?uid=" + b.uid);
        call(b, "http://api.example/friend/agree_friend.do?yes=1&uid=" + a.uid);
    }
}
