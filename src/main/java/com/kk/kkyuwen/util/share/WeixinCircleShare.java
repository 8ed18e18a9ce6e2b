/*
 * Aims the share at the ShareToTimeLineUI activity of com.tencent.mm rather than at the package as
 * a whole.
 */
package com.kk.kkyuwen.util.share;

import android.app.Activity;

/**
 * Shares to WeChat Moments.
 */
public class WeixinCircleShare extends ShareBase {

    public WeixinCircleShare(Activity activity) {
        super(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }
}
