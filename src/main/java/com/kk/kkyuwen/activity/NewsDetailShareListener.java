/*
 * Share-target handler for the news detail screen. It builds a slogan from the app name string and
 * passes it to the activity's shareManager, together with the activity's shareTitle and thumbUrl
 * and the URL given at construction.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.view.ShareDialog;

class NewsDetailShareListener implements ShareDialog.OnShareTargetListener {
    final NewsDetailActivity activity;
    final String shareUrl;

    NewsDetailShareListener(NewsDetailActivity activity, String url) {
        this.activity = activity;
        shareUrl = url;
    }

    @Override public void onShareTarget(ShareHelper.SharePlatform sharePlatform) {
        // A platform outside the five checked below falls through every branch, and nothing is
        // shared.
        String slogan = activity.getString(R.string.app_name);
        // For this first target the title comes before the slogan in the call; the other four
        // listed targets pass the slogan first and the title second.
        if (sharePlatform == ShareHelper.SharePlatform.WEIXIN_CIRCLE) {
            activity.shareManager.share(sharePlatform, activity.shareTitle, slogan,
                    activity.thumbUrl, shareUrl);
        } else if (sharePlatform == ShareHelper.SharePlatform.WEIXIN) {
            activity.shareManager.share(sharePlatform, slogan, activity.shareTitle,
                    activity.thumbUrl, shareUrl);
        } else if (sharePlatform == ShareHelper.SharePlatform.SINA) {
            activity.shareManager.share(sharePlatform, slogan, activity.shareTitle,
                    activity.thumbUrl, shareUrl);
        } else if (sharePlatform == ShareHelper.SharePlatform.QZONE) {
            activity.shareManager.share(sharePlatform, slogan, activity.shareTitle,
                    activity.thumbUrl, shareUrl);
        } else if (sharePlatform == ShareHelper.SharePlatform.QQ) {
            activity.shareManager.share(sharePlatform, slogan, activity.shareTitle,
                    activity.thumbUrl, shareUrl);
        }
    }
}
