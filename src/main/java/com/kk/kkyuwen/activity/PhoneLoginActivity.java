/*
 * login() checks both fields, sets requesting, shows the spinner and posts the phone and password
 * to LOGIN_URL. refreshUserState() sends the profile request using the same flag and spinner.
 * handleExit() sets RESULT_OK, then either asks about this device's data or connects and finishes.
 * The register, reset and third-party screens are started for REQUEST_ACCOUNT, and a RESULT_OK
 * from any of them closes this screen with RESULT_OK as well. The listeners and watchers each
 * receive this activity and can reach its package-visible fields, since they share its package.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.GetUserInfoDetailRequest;
import com.kk.kkyuwen.net.request.LoginRequest;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Log in with phone and password. On success the profile is fetched and stored, then the user
 * chooses whether this device's saved data joins the account. Links lead to register, reset the
 * password, third-party login and the user protocol.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    static final String LOGIN_URL = "http://api.example/passport/login.do";
    /**
     * Package-visible; RegisterActivity.refreshUserInfo uses this URL too.
     */
    static final String USER_INFO_URL = "http://api.example/info/get_user_info.do";
    /**
     * One request code covers the register, reset and third-party screens, so onActivityResult
     * treats them alike.
     */
    private static final int REQUEST_ACCOUNT = 1;

    EditText accountEdit;
    EditText passwordEdit;
    View clearAccountButton;
    View clearPasswordButton;
    View requestingView;
    /**
     * Set by login() and refreshUserState(); while it is true, login() returns at once, so
     * repeated taps send only one request.
     */
    boolean requesting;
    private View backButton, loginButton, registerButton, resetButton, thirdPartyButton, protocolButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEdit = (EditText) findViewById(R.id.login_account_edit);
        passwordEdit = (EditText) findViewById(R.id.login_password_edit);
        clearAccountButton = findViewById(R.id.login_account_clear);
        clearPasswordButton = findViewById(R.id.login_password_clear);
        requestingView = findViewById(R.id.requesting_image);
        backButton = findViewById(R.id.login_back_button);
        loginButton = findViewById(R.id.login_button);
        registerButton = findViewById(R.id.login_register_button);
        resetButton = findViewById(R.id.login_reset_pwd_button);
        thirdPartyButton = findViewById(R.id.login_third_party_button);
        protocolButton = findViewById(R.id.login_protocol_text);
        accountEdit.addTextChangedListener(new PhoneLoginPhoneWatcher(this));
        passwordEdit.addTextChangedListener(new PhoneLoginPasswordWatcher(this));
        accountEdit.setOnEditorActionListener(new PhoneLoginEditorActionListener(this));
        passwordEdit.setOnEditorActionListener(new PhoneLoginHideKeyboardListener(this));
        // A single onClick serves all eight views, matched by reference.
        for (View v : new View[] {backButton, loginButton, registerButton, resetButton, thirdPartyButton,
                protocolButton, clearAccountButton, clearPasswordButton}) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == loginButton) {
            login();
        } else if (v == registerButton || v == resetButton) {
            Intent intent = new Intent(this, RegisterActivity.class);
            // 1 opens registration and 4 opens password reset; RegisterActivity turns any other
            // value into 1.
            intent.putExtra(RegisterActivity.EXTRA_STATE, v == registerButton ? 1 : 4);
            startActivityForResult(intent, REQUEST_ACCOUNT);
        } else if (v == thirdPartyButton) {
            startActivityForResult(new Intent(this, ThirdPartyLoginActivity.class), REQUEST_ACCOUNT);
        } else if (v == protocolButton) {
            // Started with plain startActivity, so no result from it is examined.
            startActivity(new Intent(this, UserProtocolActivity.class));
        } else if (v == clearAccountButton) {
            accountEdit.setText("");
        } else if (v == clearPasswordButton) {
            passwordEdit.setText("");
        }
    }

    private void login() {
        if (requesting) {
            return;
        }
        // The phone is trimmed but the password is sent as typed, so spaces inside or around it
        // count.
        String phone = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // A phone of only spaces trims to empty and gets the empty-input toast.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.register_input_null_prompt_text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.pwd_input_null_prompt_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the request is queued, so a second tap during the request returns early.
        requesting = true;
        requestingView.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        RequestQueueManager.getQueue(this).add(new LoginRequest(LOGIN_URL, params,
                new PhoneLoginSuccessListener(this), new PhoneLoginErrorListener(this)));
    }

    /** Fetches the logged-in user's profile. */
    void refreshUserState() {
        // Uses the same busy flag and spinner as login(), so login() stays blocked during the
        // fetch.
        requesting = true;
        requestingView.setVisibility(View.VISIBLE);
        RequestQueueManager.getQueue(this).add(new GetUserInfoDetailRequest(USER_INFO_URL,
                new PhoneLoginUserInfoListener(this), new PhoneLoginFailureListener(this)));
    }

    /**
     * When the account is not the one this device's data belongs to, asks whether that data
     * joins the account (connect's first flag true: it does not); else connects and closes.
     */
    void handleExit() {
        // The result is set before any dialog, so the caller gets RESULT_OK however this screen
        // then closes, unless a listener changes it.
        setResult(RESULT_OK);
        if (SyncHelper.getInstance(this).isConnected()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.sync_keep_old_data);
            dialog.setPositiveText(R.string.sync_keep);
            dialog.setNegativeText(R.string.sync_drop);
            dialog.setPositiveListener(new PhoneLoginAgreeClickListener(this, dialog));
            dialog.setNegativeListener(new PhoneLoginDisagreeClickListener(this, dialog));
            dialog.setOnCancelListener(new PhoneLoginCancelListener(this));
            dialog.show();
        } else {
            // With no dialog, this path connects with both flags false and closes at once.
            SyncHelper.getInstance(this).connect(false, false);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registering, resetting the password or a third-party login logged the user in.
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK) {
            // Passes RESULT_OK on, so this screen's own caller also learns of the login.
            setResult(RESULT_OK);
            finish();
        }
    }
}
