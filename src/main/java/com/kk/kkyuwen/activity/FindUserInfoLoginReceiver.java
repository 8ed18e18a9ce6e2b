/*
 * Broadcast receiver that makes the user info screen request user info again once a login-success
 * broadcast arrives.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kk.kkyuwen.network.UserSession;

class FindUserInfoLoginReceiver extends BroadcastReceiver {
    private final FindUserInfoActivity activity;

    FindUserInfoLoginReceiver(FindUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both conditions must hold, the exact action string and a logged-in session; any other
        // broadcast is ignored.
        if (intent.getAction().equals("param_login_success_getuserinfo") && UserSession.isLoggedIn()) {
            activity.requestUserInfo();
        }
    }
}
