package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for Umeng's online parameters (no config service here): no parameter is set.
 */
public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        return null;
    }
}
