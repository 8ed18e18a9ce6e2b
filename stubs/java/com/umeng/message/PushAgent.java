package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng's push SDK (no push service here): keeps the notification settings it is
 * given and has no registration id.
 */
public class PushAgent {
    private static PushAgent instance;
    private int playSound;
    private int playVibrate;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    public void setNotificationPlayVibrate(int mode) {
        playVibrate = mode;
    }

    public String getRegistrationId() {
        return "";
    }
}
