package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's online parameters (no config service here): no parameter is set unless
 * setConfigParams, as the service's console would, sets it.
 */
public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private static final Map<String, String> PARAMS = new HashMap<String, String>();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public static void setConfigParams(String key, String value) {
        PARAMS.put(key, value);
    }

    public String getConfigParams(Context context, String key) {
        return PARAMS.get(key);
    }
}
