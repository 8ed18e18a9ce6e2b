package com.kk.kkads.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's banner-ad SDK (no ad service here): there is no ad, so the container
 * stays empty and the callback is never called.
 */
public class AdBanner {
    public AdBanner(Context context, ViewGroup container, Callback callback) {
    }

    public interface Callback {
        void onDownload(String url);
    }
}
