package com.kk.kkads.ads.banner;

/**
 * Stand-in for the maker's banner-ad SDK (no ad service here): only its callback type.
 */
public class AdBanner {
    public interface Callback {
        void onDownload(String url);
    }
}
