package com.kk.kkyuwen.network.login;

import android.content.Context;

import com.kk.kkyuwen.stub.signin.SignIn;

/**
 * Logs in through a platform's sign-in SDK and reports the steps to a LoginListener: the platform
 * page opened, then its user name and access token, or an error.
 */
public class LoginCallback {

    public interface LoginListener {
        void onLoginSuccess(String platformName, String username, String accessToken);

        void onLoginError(String platformName);

        void onPlatformLogin(String platformName);
    }

    private final Context context;
    private final LoginListener listener;

    public LoginCallback(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** platform: "qq", "sina" or "weixin". */
    public void login(final String platform) {
        listener.onPlatformLogin(platform);
        SignIn.authorize(context, platform, new SignIn.Callback() {
            @Override
            public void onAuthorized(String username, String accessToken) {
                listener.onLoginSuccess(platform, username, accessToken);
            }

            @Override
            public void onCancelled() {
                listener.onLoginError(platform);
            }
        });
    }
}
