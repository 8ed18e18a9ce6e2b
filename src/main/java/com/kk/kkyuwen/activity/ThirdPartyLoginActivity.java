/*
 * Signs in through a third-party platform. A platform button marks the screen busy and hands the
 * platform name to LoginCallback, whose outcome reaches the main-thread handler as a message
 * carrying that name. Fail and cancel messages clear isBusy and the spinner and toast a text built
 * with the platform's label; any other code shows the spinner. loginToServer posts platform, token
 * and user name to the server, refreshUserInfo requests the profile, and confirmExit ends the
 * flow, all sharing isBusy and requestingView.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.GetUserInfoDetailRequest;
import com.kk.kkyuwen.net.request.ThirdPartyLoginRequest;
import com.kk.kkyuwen.network.login.LoginCallback;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Log in with a QQ, Sina Weibo or WeChat account: the platform's sign-in gives a user name and an
 * access token, the server turns them into a session and the profile is fetched.
 */
public class ThirdPartyLoginActivity extends BaseActivity implements View.OnClickListener {
    static final String THIRD_PARTY_LOGIN_URL = "http://api.example/passport/third_login.do";
    /**
     * These two message codes are the only ones that end a sign-in attempt in the handler;
     * sendFailMessage and sendCancelMessage post them with the platform name as obj.
     */
    private static final int MSG_FAIL = 100;
    private static final int MSG_CANCEL = 101;

    View requestingView;
    /**
     * True while a sign-in is running. Platform clicks are ignored until a fail or cancel message
     * clears it, but the back button works at any time.
     */
    boolean isBusy;
    Handler messageHandler;
    private LoginCallback loginCallback;
    private View backButton, qqButton, sinaButton, weixinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        requestingView = findViewById(R.id.requesting_image);
        backButton = findViewById(R.id.third_party_back_button);
        qqButton = findViewById(R.id.third_party_qq);
        sinaButton = findViewById(R.id.third_party_sina);
        weixinButton = findViewById(R.id.third_party_weixin);
        for (View v : new View[] {backButton, qqButton, sinaButton, weixinButton}) {
            v.setOnClickListener(this);
        }
        loginCallback = new LoginCallback(this, new ThirdPartyLoginCallback(this));
        // Bound to the main looper so sendFailMessage and sendCancelMessage can be called from any
        // thread and still update views safely on the UI thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FAIL || msg.what == MSG_CANCEL) {
                    requestingView.setVisibility(View.GONE);
                    isBusy = false;
                    // The platform's label is passed as the format argument, so one string
                    // resource serves all three platforms.
                    String text = getString(msg.what == MSG_FAIL ? R.string.third_party_login_fail
                            : R.string.third_party_login_cancel, platformLabel((String) msg.obj));
                    Toast.makeText(ThirdPartyLoginActivity.this, text, Toast.LENGTH_SHORT).show();
                } else {
                    // 102 qq, 103 sina, 104 weixin: the platform's sign-in is open.
                    requestingView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (!isBusy) {
            isBusy = true;
            // Any clicked view other than back, QQ or Sina maps to "weixin". Since only the four
            // buttons get this listener, that view is the WeChat button.
            loginCallback.login(v == qqButton ? "qq" : v == sinaButton ? "sina" : "weixin");
        }
    }

    private String platformLabel(String platform) {
        // Any name other than "qq" or "sina", including null, gets the WeChat label.
        return getString("qq".equals(platform) ? R.string.third_party_qq
                : "sina".equals(platform) ? R.string.third_party_sina : R.string.third_party_weixin);
    }

    /** The server turns the platform's token into a session cookie and answers the profile. */
    void loginToServer(String platform, String accessToken, String username) {
        // Busy is set again so platform buttons stay ignored while the server request runs.
        isBusy = true;
        requestingView.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("accessToken", accessToken);
        params.put("username", username);
        RequestQueueManager.getQueue(this).add(new ThirdPartyLoginRequest(THIRD_PARTY_LOGIN_URL, params,
                new ThirdPartyUserInfoListener(this), new ThirdPartyLoginErrorListener(this)));
    }

    void refreshUserInfo() {
        // The profile is fetched from the same URL the phone login uses.
        RequestQueueManager.getQueue(this).add(new GetUserInfoDetailRequest(PhoneLoginActivity.USER_INFO_URL,
                new ThirdPartyAccountInfoListener(this), new ThirdPartyLoginErrorHandler(this)));
    }

    void sendFailMessage(String platform) {
        messageHandler.obtainMessage(MSG_FAIL, platform).sendToTarget();
    }

    void sendCancelMessage(String platform) {
        messageHandler.obtainMessage(MSG_CANCEL, platform).sendToTarget();
    }

    /**
     * Logged in: as RegisterActivity.checkSyncAndFinish, asks whether this device's data joins
     * the account (confirm = don't merge, connect's first flag true).
     */
    void confirmExit() {
        // The result is set before branching, so both paths report a completed login to the
        // caller.
        setResult(RESULT_OK);
        if (SyncHelper.getInstance(this).isConnected()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.sync_keep_old_data);
            dialog.setPositiveText(R.string.sync_drop);
            dialog.setNegativeText(R.string.sync_keep);
            dialog.setPositiveListener(new ThirdPartyConfirmClickListener(this, dialog));
            dialog.setNegativeListener(new ThirdPartyCancelClickListener(this, dialog));
            // Dismissing the dialog without pressing a button goes to ThirdPartyCancelListener
            // rather than to either button listener.
            dialog.setOnCancelListener(new ThirdPartyCancelListener(this));
            dialog.show();
        } else {
            // Without an existing sync connection there is nothing to ask about, so the screen
            // connects and closes at once.
            SyncHelper.getInstance(this).connect(false, false);
            finish();
        }
    }
}
