/*
 * Reads login state and identity from UserManager, giving an empty string for the uid or name when
 * no user info is stored.
 */
package com.kk.kkyuwen.network;

import android.text.TextUtils;

import com.kk.kkyuwen.util.UserManager;

public class UserSession {
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserManager.getUserToken());
    }

    public static String getUid() {
        return UserManager.getUserInfo() == null ? "" : UserManager.getUserInfo().getUid();
    }

    public static String getUname() {
        return UserManager.getUserInfo() == null ? "" : UserManager.getUserInfo().getUname();
    }

}
