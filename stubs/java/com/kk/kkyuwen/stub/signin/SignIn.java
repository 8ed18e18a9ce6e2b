package com.kk.kkyuwen.stub.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the QQ, Sina Weibo and WeChat sign-in SDKs (not rebuilt): the platform's app would
 * ask its user to allow the login and hand back the user name and an access token. Here the
 * device's account on each platform allows it at once: the name is the platform with the device
 * id, the token a fresh random one, answered on the main thread as the SDKs do.
 */
public class SignIn {

    public interface Callback {
        void onAuthorized(String username, String accessToken);

        void onCancelled();
    }

    /** platform: "qq", "sina" or "weixin"; any other name is cancelled. */
    public static void authorize(Context context, final String platform, final Callback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String username = platform + "_" + (device == null ? "device" : device);
        final boolean known = "qq".equals(platform) || "sina".equals(platform) || "weixin".equals(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    callback.onAuthorized(username, UUID.randomUUID().toString());
                } else {
                    callback.onCancelled();
                }
            }
        });
    }
}
