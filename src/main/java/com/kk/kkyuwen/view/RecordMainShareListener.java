/*
 * Share callback that builds a link carrying the sharer's uid and vid, then calls
 * activityHelper.share with text shaped for the chosen platform. The text comes from the
 * share_yuwen_title format, filled with the user name and then the current Kewen's mKewenName.
 * Every branch reads fragment.currentKewen and getActivity, so both must be available when a share
 * arrives. Platforms outside the five branches get no share call.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.ShareInfo;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.UrlBuilder;

class RecordMainShareListener implements VoiceUploader.ShareListener {
    final RecordMainFragment fragment;

    RecordMainShareListener(RecordMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShare(ShareHelper.SharePlatform sharePlatform, ShareInfo shareInfo) {
        // uid is appended first and vid to the result. The link is built before the platform
        // check.
        String linkUrl = UrlBuilder.appendParam(UrlBuilder.appendParam("http://activity.example/s/share/index.html", "uid",
                shareInfo.getUid()), "vid", shareInfo.getVid());
        if (sharePlatform == ShareHelper.SharePlatform.WEIXIN_CIRCLE) {
            // For WEIXIN_CIRCLE, the same formatted text serves as both title and body.
            String shareTitle = String.format(fragment.getActivity().getString(R.string.share_yuwen_title),
                    shareInfo.getUname(),
                    fragment.currentKewen.mKewenName);
            String shareContent = String.format(fragment.getActivity().getString(R.string.share_yuwen_title),
                    shareInfo.getUname(),
                    fragment.currentKewen.mKewenName);
            fragment.activityHelper.share(sharePlatform, shareTitle, shareContent,
                    R.drawable.share_image, linkUrl);
        } else if (sharePlatform == ShareHelper.SharePlatform.WEIXIN) {
            // The app name is the title and the formatted text is the body; QZONE below does the
            // same.
            String shareTitle = fragment.getActivity().getString(R.string.app_name);
            String shareContent = String.format(fragment.getActivity().getString(R.string.share_yuwen_title),
                    shareInfo.getUname(),
                    fragment.currentKewen.mKewenName);
            fragment.activityHelper.share(sharePlatform, shareTitle, shareContent,
                    R.drawable.share_image, linkUrl);
        } else if (sharePlatform == ShareHelper.SharePlatform.SINA) {
            // The link goes into the body text itself, and share gets an empty title and an empty
            // link argument.
            String shareContent = String.format(fragment.getActivity().getString(R.string.share_yuwen_title),
                    shareInfo.getUname(),
                    fragment.currentKewen.mKewenName) + linkUrl;
            fragment.activityHelper.share(sharePlatform, "",
                    shareContent, R.drawable.share_image, "");
        } else if (sharePlatform == ShareHelper.SharePlatform.QZONE) {
            String shareTitle = fragment.getActivity().getString(R.string.app_name);
            String shareContent = String.format(fragment.getActivity().getString(R.string.share_yuwen_title),
                    shareInfo.getUname(),
                    fragment.currentKewen.mKewenName);
            fragment.activityHelper.share(sharePlatform, shareTitle,
                    shareContent, R.drawable.share_image, linkUrl);
        } else if (sharePlatform == ShareHelper.SharePlatform.QQ) {
            String shareTitle = fragment.getActivity().getString(R.string.app_name);
            String shareContent = String.format(fragment.getActivity().getString(R.string.share_yuwen_title),
                    shareInfo.getUname(),
                    fragment.currentKewen.mKewenName);
            // Same title and body as WEIXIN and QZONE, but share_image_qq is used as the image.
            fragment.activityHelper.share(sharePlatform, shareTitle,
                    shareContent, R.drawable.share_image_qq, linkUrl);
        }
    }
}
