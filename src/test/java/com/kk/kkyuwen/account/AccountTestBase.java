package com.kk.kkyuwen.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.kk.kkyuwen.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in for each test, and waits for the app's requests. */
public abstract class AccountTestBase {
    protected BackendStub server;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BackendStub.start();
        // The provider's helper and UserManager's cache are statics: a test starts from none.
        Field helper = DictProvider.class.getDeclaredField("sDbHelper");
        helper.setAccessible(true);
        helper.set(null, new DictDataBaseHelper(context, "kkyuwen.db", 7));
        // so are the local broadcasts: earlier tests' screens, still alive, would hear this one's logins
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        UserManager.application = (Application) context;
        UserManager.setUserToken("");
        UserManager.setUserInfo(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds (the answers arrive on worker threads). */
    protected static void waitFor(BooleanSupplier done) {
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

    /** A registered phone user. */
    static AccountApi.User user(String phone, String password) {
        AccountApi.User u = AccountApi.newUser("小明");
        u.phone = phone;
        u.password = password;
        return u;
    }

    /** Stores a live session for the user as a login leaves it. */
    void loggedIn(AccountApi.User u) {
        String sid = "sid" + u.uid;
        BackendStub.sessions().put(sid, u.uid);
        SettingDao.setKkssid(context, "UDBSESSIONID=" + sid + ";kkssid=" + sid);
        SettingDao.setInfo(context, u.json());
        UserManager.setUserToken("");
        UserManager.setUserInfo(null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks a button of the latest dialog. */
    static void dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }
}
