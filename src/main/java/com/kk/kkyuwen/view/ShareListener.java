/*
 * Builds the share text and link for a shared recording and passes them to the owner's share
 * helper, choosing title, message, image and link by platform; a platform outside the five
 * branches shares nothing.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.ShareInfo;
import com.kk.kkyuwen.util.ShareHelper.SharePlatform;
import com.kk.kkyuwen.util.UrlBuilder;

class ShareListener implements VoiceUploader.ShareListener {
    final KewenZhengwenView owner;

    ShareListener(KewenZhengwenView view) {
        owner = view;
    }

    @Override
    public void onShare(SharePlatform platform, ShareInfo shareInfo) {
        // The link is a fixed campaign page with uid and vid query parameters taken from
        // shareInfo.
        String url = UrlBuilder.appendParam("http://campaign.example/s/share/index.html", "uid", shareInfo
            .getUid());
        url = UrlBuilder.appendParam(url, "vid", shareInfo.getVid());
        // For the circle platform the title and the message are the same formatted string.
        if (platform == SharePlatform.WEIXIN_CIRCLE) {
            // share_yuwen_title is formatted with the user name first, then the lesson name.
            String title = String.format(owner.context.getString(
                R.string.share_yuwen_title), shareInfo.getUname
                (), owner.kewen.mKewenName);
            String msg = String.format(owner.context.getString(
                R.string.share_yuwen_title), shareInfo.getUname
                (), owner.kewen.mKewenName);
            owner.shareUtil.share(platform, title, msg, R
                .drawable.share_image, url);
        } else if (platform == SharePlatform.WEIXIN) {
            // WEIXIN, QZONE and QQ all use the app name as the title and the formatted string as
            // the message.
            String title = owner.context.getString(R.string.app_name);
            String msg = String.format(owner.context.getString(
                R.string.share_yuwen_title), shareInfo.getUname
                (), owner.kewen.mKewenName);
            owner.shareUtil.share(platform, title, msg, R
                .drawable.share_image, url);
        } else if (platform == SharePlatform.SINA || platform ==
                                                     SharePlatform.TENCENT) {
            // These two platforms get the link appended to the message text and pass an empty
            // title and an empty link.
            String msg = String.format(owner.context.getString(
                R.string.share_yuwen_title), shareInfo.getUname
                (), owner.kewen.mKewenName) + url;
            owner.shareUtil.share(platform, "", msg, R
                .drawable.share_image, "");
        } else if (platform == SharePlatform.QZONE) {
            String title = owner.context.getString(R.string.app_name);
            String msg = String.format(owner.context.getString(
                R.string.share_yuwen_title), shareInfo.getUname
                (), owner.kewen.mKewenName);
            owner.shareUtil.share(platform, title, msg, R
                .drawable.share_image, url);
        } else if (platform == SharePlatform.QQ) {
            String title = owner.context.getString(R.string.app_name);
            String msg = String.format(owner.context.getString(
                R.string.share_yuwen_title), shareInfo.getUname
                (), owner.kewen.mKewenName);
            // QQ is the only platform that uses share_image_qq instead of share_image.
            owner.shareUtil.share(platform, title, msg, R
                .drawable.share_image_qq, url);
        }
    }
}
