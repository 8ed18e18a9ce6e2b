package com.kk.kkyuwen.util.share;

import android.app.Activity;

/**
 * Shares to a QQ chat.
 */
public class QqShare extends ShareBase {

    public QqShare(Activity activity, ShareConfig config) {
        super(activity, "com.tencent.mobileqq", null);
    }
}
