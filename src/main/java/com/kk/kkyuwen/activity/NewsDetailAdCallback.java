/*
 * Ad banner callback that passes the URL of a requested download to AppUtils.broadcastDownload,
 * with the news detail activity as context.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkads.ads.banner.AdBanner;
import com.kk.kkyuwen.util.AppUtils;

class NewsDetailAdCallback implements AdBanner.Callback {
    final NewsDetailActivity activity;

    NewsDetailAdCallback(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override public void onDownload(String url) {
        AppUtils.broadcastDownload(activity, url);
    }

}
