package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

/**
 * Stand-in for the Alibaba feedback SDK (no feedback service here): no feedback page, and no
 * unread answers unless unreadCount says the service has some.
 */
public class FeedbackAPI {
    // The extra info the app hands over, which a feedback page would show with the user's message.
    public static JSONObject appExtInfo;
    // Answers to the user's feedback not read yet, as the service would count them.
    public static int unreadCount;

    public static void init(Application app, String appKey) {
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(unreadCount);
    }
}
