/*
 * Aims the share at package com.sina.weibo and lets Android pick the activity.
 */
package com.kk.kkyuwen.util.share;

import android.app.Activity;

/**
 * Shares to Sina Weibo.
 */
public class SinaShare extends ShareBase {

    public SinaShare(Activity activity) {
        super(activity, "com.sina.weibo", null);
    }
}
