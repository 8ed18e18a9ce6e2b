package com.kk.kkads.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the maker's splash-ad SDK (no ad service here): there is no ad, so it tells the
 * listener at once, on the main thread, that the ad failed, and the splash goes on.
 */
public class SplashAd {
    public static final int REASON_NO_AD = 0;

    public SplashAd(Activity activity, ViewGroup container, TextView skipView, String appFlag,
                    String appId, String appKey, String placementId, String channel,
                    final SplashAdListener listener, int timeoutMs) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdFailed(REASON_NO_AD);
            }
        });
    }

    public interface SplashAdListener {
        void onAdShown();

        void onAdFailed(int reason);

        void onAdClicked();

        void onAdDismissed();

        void onAdTick(long millis);

        void onAdDownloadRequest(String packageName);
    }
}
