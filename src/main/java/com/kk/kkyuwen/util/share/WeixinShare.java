/*
 * Aims the share at the ShareImgUI activity of com.tencent.mm, the same package as
 * WeixinCircleShare but a different activity.
 */
package com.kk.kkyuwen.util.share;

import android.app.Activity;

/**
 * Shares to a WeChat chat.
 */
public class WeixinShare extends ShareBase {

    public WeixinShare(Activity activity) {
        super(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }
}
