/*
 * Helpers for the social tests. They sign a user in through the settings, call backend endpoints
 * as a given user, read the latest toast, reset the collection singletons and make two users
 * friends. Each session id is "sid" plus the uid, and BackendStub.sessions() maps that id back to
 * the uid, so the cookie sent and the session registered always agree.
 */
package com.kk.kkyuwen.social;

import com.kk.kkyuwen.account.AccountTestBase;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;
import com.kk.sync.collection.CollectionManager;

/** The account tests' setup (stand-in, fresh settings); two users befriend through its endpoints. */
public abstract class SocialTestBase extends AccountTestBase {

    /**
     * Registers the session, then stores the same id as the cookie and the user's JSON as the
     * info. UserManager's token and info are then cleared, so nothing from an earlier user stays
     * there.
     */
    void loggedIn(AccountApi.User u) {
        BackendStub.sessions().put("sid" + u.uid, u.uid);
        SettingDao.setKkssid(context, "UDBSESSIONID=sid" + u.uid + ";kkssid=sid" + u.uid);
        SettingDao.setInfo(context, u.json());
        UserManager.setUserToken("");
        UserManager.setUserInfo(null);
    }

    /** Calls an endpoint as the given user. */
    public static int call(AccountApi.User as, String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestProperty("Cookie", "UDBSESSIONID=sid" + as.uid);
        // This still counts though it comes after openConnection: the request only goes out in
        // getResponseCode. The result is the HTTP status, and the body is never read.
        BackendStub.sessions().put("sid" + as.uid, as.uid);
        return c.getResponseCode();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The collection library and its helper are singletons that keep the first test's application. */
    void freshCollections() throws Exception {
        for (Class<?> c : new Class<?>[] {CollectionManager.class, SyncHelper.class}) {
            // The two classes name their static singleton field differently, so each needs its own
            // name here.
            java.lang.reflect.Field f = c.getDeclaredField(c == SyncHelper.class ? "sInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Rebuilds the helper with this test's context, after both fields are null.
        SyncHelper.getInstance(context);
    }

    public static void befriend(AccountApi.User a, AccountApi.User b) throws Exception {
        // The request goes first and the agreement (yes=1) second. The status codes are ignored.
        call(a, "http://api.example/friend/make_friend.do?uid=" + b.uid);
        call(b, "http://api.example/friend/agree_friend.do?yes=1&uid=" + a.uid);
    }
}
