/*
 * Maps a click on one of the owner's share labels to a share platform. It passes that platform to
 * the owner's shareListener together with a ShareInfo built from the session's uid and name, the
 * owner's serverVid and the record's mKewenId. Views are compared by identity, and any view not
 * matched selects QQ.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.entity.ShareInfo;
import com.kk.kkyuwen.network.UserSession;
import com.kk.kkyuwen.util.ShareHelper;

/**
 * A share target on the finished page: hands the released take to the owner's share listener.
 */
class ShareTargetClickListener implements View.OnClickListener {

    final VoiceUploader owner;

    ShareTargetClickListener(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ShareHelper.SharePlatform platform;
        if (v == owner.weixinCircleText) {
            platform = ShareHelper.SharePlatform.WEIXIN_CIRCLE;
        } else if (v == owner.weixinText) {
            platform = ShareHelper.SharePlatform.WEIXIN;
        } else if (v == owner.sinaWeiboText) {
            platform = ShareHelper.SharePlatform.SINA;
        } else if (v == owner.qzoneText) {
            platform = ShareHelper.SharePlatform.QZONE;
        } else if (v == owner.tencentWeiboText) {
            platform = ShareHelper.SharePlatform.TENCENT;
        } else {
            platform = ShareHelper.SharePlatform.QQ;
        }
        // With no shareListener set, the click does nothing and no ShareInfo is built.
        if (owner.shareListener != null) {
            owner.shareListener.onShare(platform, new ShareInfo(UserSession.getUid(), UserSession.getUname(),
                    owner.serverVid, owner.recordInfo.mKewenId));
        }
    }
}
