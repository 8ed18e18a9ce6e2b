/*
 * Aims the share at package com.qzone without naming an activity.
 */
package com.kk.kkyuwen.util.share;

import android.app.Activity;

/**
 * Shares to QZone.
 */
public class QZoneShare extends ShareBase {

    public QZoneShare(Activity activity, ShareConfig config) {
        super(activity, "com.qzone", null);
    }
}
