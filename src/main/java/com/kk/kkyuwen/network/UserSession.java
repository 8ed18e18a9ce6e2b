package com.kk.kkyuwen.network;

import android.text.TextUtils;

import com.kk.kkyuwen.util.UserManager;

public class UserSession {
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserManager.getSessionCookie());
    }

    public static String getUid() {
        return UserManager.getCurrentUser() == null ? "" : UserManager.getCurrentUser().getUid();
    }

    public static String getUname() {
        return UserManager.getCurrentUser() == null ? "" : UserManager.getCurrentUser().getUname();
    }

}
