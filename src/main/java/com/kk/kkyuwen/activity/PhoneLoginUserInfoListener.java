/*
 * Handles the user-info reply that follows login. On status 200 it saves the data's string form
 * through SettingDao. Only if that returns true does it cache the data in UserManager, send a
 * local broadcast, log an event and call handleExit. A failed save or a status other than 200
 * clears the stored kkssid and the token, undoing the login.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.net.bean.UserInfoDetailResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

class PhoneLoginUserInfoListener implements Response.Listener<UserInfoDetailResp> {
    final PhoneLoginActivity activity;

    PhoneLoginUserInfoListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(UserInfoDetailResp response) {
        if (response.getStatus() == 200) {
            if (SettingDao.setInfo(activity, response.getData().toString())) {
                // save user info
                UserManager.setUserInfo(response.getData());

                // broadcast
                Intent intent = new Intent("param_login_success_getuserinfo");
                // Sent through LocalBroadcastManager, so only receivers registered inside this app
                // process get it.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                // log
                Analytics.onEvent(activity, "login_login_success_count");

                activity.handleExit();
            } else {
                // error save info
                SettingDao.setKkssid(activity, "");
                UserManager.setUserToken("");
                // Unlike the non-200 branch, this failed-save path calls
                // DebugUtils.throwIfDebuggable and shows no toast to the user.
                DebugUtils.throwIfDebuggable();
            }
        } else {
            // error get user info
            SettingDao.setKkssid(activity, "");
            UserManager.setUserToken("");
            Toast.makeText(activity, R.string.submit_server_failed, Toast.LENGTH_SHORT).show();
        }
        // Reset on every branch; on success this runs after handleExit has already been called.
        activity.requestingView.setVisibility(View.GONE);
        activity.requesting = false;
    }
}
