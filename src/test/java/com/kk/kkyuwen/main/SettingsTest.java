/*
 * Drives the settings screens through Robolectric on a 360x640 dp screen, using the helpers of
 * MainTestBase (main, tap, started, nextStarted, waitFor, context). Most tests reach settings the
 * way a user does, through settings(), which taps the home tab's button and builds SettingActivity
 * from the intent that tap produced. The logout and about tests build their activity directly.
 * Each test then checks what a row stores in SettingDao or UserManager, which activity it starts,
 * or which dialog and toast it shows.
 */
package com.kk.kkyuwen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.AboutActivity;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.activity.SettingPushActivity;
import com.kk.kkyuwen.activity.SystemSettingActivity;
import com.kk.kkyuwen.activity.UserProtocolActivity;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, push settings, about and the shell's system-settings entry, reached from the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest extends MainTestBase {

    /** Home's settings button, as the user reaches settings. */
    private ActivityController<SettingActivity> settings() {
        MainActivity main = main().get();
        tap(main, R.id.main_setting_btn_id);
        // Building from the intent returned by started, rather than from a bare intent, gives the
        // screen whatever extras the home button put on it.
        return Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reselectingTheTextbookRefreshesItsName() throws Exception {
        UserManager.setCacheDir("");
        // Places the bundled book.db in the dict folder under the cache dir, overwriting any
        // earlier copy.
        File dict = new File(UserManager.getCacheDir() + "dict/");
        dict.mkdirs();
        try (InputStream in = context.getAssets().open("book.db")) {
            Files.copy(in, new File(dict, "book.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ActivityController<SettingActivity> c = settings();
        SettingActivity s = c.get();
        // With no book chosen yet, the detail line shows default_book_not_set.
        assertEquals(s.getString(R.string.default_book_not_set), text(s, R.id.setting_reselect_keben_detail));
        tap(s, R.id.setting_reselect_keben_button_id);
        started(ConfigureBookActivity.class);
        // the chooser stores book 2 and goes on to its catalog, whose back returns here
        SettingDao.setCurrentBookId(context, 2);
        // Walking the controller through pause, stop, restart and resume plays the return from the
        // catalog. The detail line only names book 2 if the screen reads the current book again on
        // this path.
        c.pause().stop().restart().resume();
        assertEquals(s.getString(R.string.setting_reselect_keben_detail_text, AppUtils.getBookName(s, 2)),
                text(s, R.id.setting_reselect_keben_detail));
        // Coming back must not start any further screen.
        assertEquals(null, nextStarted());
    }

    @Test
    public void fontSizeAndTheTwoCheckboxesAreSaved() {
        SettingActivity s = settings().get();
        tap(s, R.id.fontsize_radiobutton_big_id);
        // The big size is stored as 3, and a toast confirms the change.
        assertEquals(3, SettingDao.getTextSize(context));
        assertEquals(s.getString(R.string.fontsize_change_big), ShadowToast.getTextOfLatestToast());
        // Each checkbox is compared with its value before the tap, so the test holds whichever
        // default SettingDao starts with.
        boolean judge = SettingDao.isZhinengJudge(context);
        tap(s, R.id.setting_zhineng_judge_checkbox_id);
        assertEquals(!judge, SettingDao.isZhinengJudge(context));
        boolean mobile = SettingDao.isMobileAloud(context);
        tap(s, R.id.setting_mobile_aloud_checkbox_id);
        assertEquals(!mobile, SettingDao.isMobileAloud(context));
    }

    @Test
    public void rowsOpenShareWeixinAboutAndPush() {
        SettingActivity s = settings().get();
        tap(s, R.id.setting_fenxiang_button_id);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(s, R.id.setting_weixin_button_id);
        // Confirming the weixin dialog copies the account name to the clipboard and then shows the
        // pls_install_wx toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_account", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s.getString(R.string.pls_install_wx), ShadowToast.getTextOfLatestToast());
        tap(s, R.id.setting_about_button_id);
        started(AboutActivity.class);
        tap(s, R.id.setting_push_message_button_id);
        started(SettingPushActivity.class);
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheApp() {
        AccountApi.User me = AccountApi.newUser("小明");
        BackendStub.sessions().put("sid" + me.uid, me.uid);
        // The stored cookie carries the stub session id under both names, and the stored info is
        // the user's JSON. UserManager's token and user are then reset before the home screen is
        // built, and the mine tab still has to show the name.
        SettingDao.setKkssid(context, "UDBSESSIONID=sid" + me.uid + ";kkssid=sid" + me.uid);
        SettingDao.setInfo(context, me.json());
        UserManager.setUserToken("");
        UserManager.setUserInfo(null);
        MainActivity main = main().get();
        tap(main, R.id.main_mine_button);
        assertEquals("小明", text(main, R.id.mine_header_name));
        // Built without an intent. The logout row is expected to be visible because a user is
        // signed in.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_logout_line).getVisibility());
        tap(s, R.id.setting_logout_button_id);
        // The test waits until the screen is finishing, then checks that the token is empty and
        // that the stub no longer holds the session.
        waitFor(s::isFinishing);
        assertEquals("", UserManager.getUserToken());
        assertFalse(BackendStub.sessions().containsKey("sid" + me.uid));
        // the mine tab heard the broadcast
        assertEquals(main.getString(R.string.mine_login), text(main, R.id.mine_header_name));
    }

    @Test
    public void pushSettingsAreSaved() {
        SettingActivity s = settings().get();
        tap(s, R.id.setting_push_message_button_id);
        SettingPushActivity p = Robolectric.buildActivity(SettingPushActivity.class, started(SettingPushActivity.class)).setup().get();
        // Each of the three toggles starts checked; one tap each must store false for push, voice
        // and vibrate.
        for (int id : new int[] {R.id.setting_subscribe_togglebutton_id, R.id.setting_push_voice_togglebutton_id,
                R.id.setting_push_vibrate_togglebutton_id}) {
            assertTrue(((CheckBox) p.findViewById(id)).isChecked());
            tap(p, id);
        }
        assertFalse(SettingDao.isAllowPush(context));
        assertFalse(SettingDao.isAllowPushVoice(context));
        assertFalse(SettingDao.isAllowPushVibrate(context));
    }

    @Test
    public void aboutShowsTheVersionAndTheProtocol() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is the app's version name with a v prefix.
        assertEquals("v" + UserManager.appVersionName, text(a, R.id.version_tv_id));
        tap(a, R.id.text_user_protocol);
        started(UserProtocolActivity.class);
        // A long press on the channel view toasts the channel followed by a fixed suffix.
        a.findViewById(R.id.view_channel).performLongClick();
        assertEquals(AppUtils.getChannel(a) + "(Release Piracy)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemSettingsEntryGoesBackAtOnce() {
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The entry finishes during setup itself, before the test sees it.
        assertTrue(a.isFinishing());
    }
}
