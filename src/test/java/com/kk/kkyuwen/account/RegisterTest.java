/*
 * Walks through RegisterActivity's steps for registration and password reset: phone number, then
 * SMS code, then password and its confirmation, each sent to BackendStub. next types into the
 * single main input, presses next and waits for the progress image to hide. The prompt text shows
 * which step the screen is on. A finished registration or reset logs the user in, which the tests
 * check through the cookie's session in BackendStub.
 */
package com.kk.kkyuwen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.RegisterActivity;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestBase {

    /**
     * In these tests, state 1 starts the registration flow and state 4 the password reset.
     */
    RegisterActivity open(int state) {
        Intent intent = new Intent(context, RegisterActivity.class).putExtra(RegisterActivity.EXTRA_STATE, state);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    static String prompt(Activity a) {
        return ((TextView) a.findViewById(R.id.register_prompt_text)).getText().toString();
    }

    /** Types into the main input, presses next and waits for the answer. */
    static void next(RegisterActivity a, String input) {
        text(a, R.id.register_input_edit, input);
        click(a, R.id.register_next_button);
        // Waits until the progress image is hidden, meaning the step's answer was handled.
        waitFor(() -> a.findViewById(R.id.requesting_image).getVisibility() != android.view.View.VISIBLE);
    }

    static String loggedInUid() {
        String cookie = SettingDao.getKkssid(org.robolectric.RuntimeEnvironment.getApplication());
        // Takes the sid between "UDBSESSIONID=" and the first ';' and maps it to a uid through the
        // server's sessions.
        return BackendStub.sessions().get(cookie.substring("UDBSESSIONID=".length(), cookie.indexOf(';')));
    }

    @Test
    public void registerByPhoneLogsIn() {
        RegisterActivity a = open(1);
        next(a, "13700000001");
        assertEquals(a.getString(R.string.auth_prompt_text), prompt(a));
        // AccountApi.smsCode gives the code the server sent to that phone.
        next(a, AccountApi.smsCode("13700000001"));
        assertEquals(a.getString(R.string.pwd_prompt_text), prompt(a));
        // The confirmation goes in a second field, because next fills only the main input.
        text(a, R.id.register_second_pwd_edit, "abcdef");
        next(a, "abcdef");
        waitFor(() -> UserManager.getUserInfo() != null);
        AccountApi.User u = AccountApi.users().get(loggedInUid());
        assertEquals("13700000001", u.phone);
        assertEquals("abcdef", u.password);
        // Declining the dialog shown after login finishes the screen with RESULT_OK.
        dialogClick(R.id.dialog_negative);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
    }

    @Test
    public void registeredPhoneSwitchesToReset() {
        // The phone is registered beforehand, so the first step meets an existing account.
        user("13700000002", "oldpwd1");
        RegisterActivity a = open(1);
        next(a, "13700000002");
        assertEquals(a.getString(R.string.register_is_already), dialogMessage());
        dialogClick(R.id.dialog_positive);
        assertEquals(a.getString(R.string.register_prompt_reset_pwd_text), prompt(a));
    }

    @Test
    public void resetPasswordLogsIn() {
        AccountApi.User u = user("13700000003", "oldpwd1");
        RegisterActivity a = open(4);
        next(a, "13700000003");
        next(a, AccountApi.smsCode("13700000003"));
        assertEquals(a.getString(R.string.reset_pwd_prompt_text), prompt(a));
        text(a, R.id.register_second_pwd_edit, "newpwd2");
        // Passwords that do not match are refused with a toast.
        next(a, "newpwd1");
        assertEquals(a.getString(R.string.pwd_input_execption_prompt_text), toast());
        text(a, R.id.register_second_pwd_edit, "newpwd1");
        next(a, "newpwd1");
        waitFor(() -> UserManager.getUserInfo() != null);
        assertEquals("newpwd1", u.password);
        assertEquals(u.uid, loggedInUid());
    }

    @Test
    public void resetOfUnknownPhoneOffersToRegister() {
        RegisterActivity a = open(4);
        next(a, "13700000004");
        assertEquals(a.getString(R.string.reset_pwd_is_register_account), dialogMessage());
        dialogClick(R.id.dialog_positive);
        assertEquals(a.getString(R.string.register_prompt_text), prompt(a));
    }

    @Test
    public void wrongCodeStaysAndExpiredCodeStepsBack() {
        RegisterActivity a = open(1);
        next(a, "13700000005");
        String code = AccountApi.smsCode("13700000005");
        // Picks a code that is sure to differ from the one sent.
        next(a, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toast());
        assertEquals(a.getString(R.string.auth_prompt_text), prompt(a));
        // Dropping the stored codes makes even the right code fail, which sends the screen back to
        // the phone step.
        BackendStub.store().remove("sms_codes");
        next(a, code);
        assertEquals(a.getString(R.string.register_prompt_text), prompt(a));
    }

    @Test
    public void resendCountsDown() {
        RegisterActivity a = open(1);
        next(a, "13700000006");
        TextView resend = (TextView) a.findViewById(R.id.register_resend_button);
        // The resend button counts down from 60 seconds and stays disabled while it does.
        waitFor(() -> resend.getText().toString().equals("60秒后重发"));
        assertFalse(resend.isEnabled());
        waitFor(() -> resend.getText().toString().equals("59秒后重发"));
    }
}
