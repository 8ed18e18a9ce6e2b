package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

/**
 * Stand-in for the Alibaba feedback SDK (no feedback service here): no feedback page, and no
 * unread answers.
 */
public class FeedbackAPI {
    public static void init(Application app, String appKey) {
    }

    public static void setAppExtInfo(JSONObject info) {
    }

    public static void openFeedbackActivity() {
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(0);
    }
}
