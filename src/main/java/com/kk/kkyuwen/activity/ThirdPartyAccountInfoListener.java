/*
 * Handles the user-profile response after a third-party login. A non-200 status clears the stored
 * kkssid and user token and shows a submit-failed toast. On 200 the profile is saved to settings;
 * only if that save succeeds is it set as the current user, login success broadcast and logged,
 * and confirmExit called. Every path then hides the progress view and clears isBusy.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.UserInfoDetailResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

class ThirdPartyAccountInfoListener implements Response.Listener<UserInfoDetailResp>{ final ThirdPartyLoginActivity activity;
	ThirdPartyAccountInfoListener(ThirdPartyLoginActivity activity){this.activity = activity;}
	@Override
	public void onResponse(UserInfoDetailResp response) {
		int status = response.getStatus();
		if(status != 200) {
			// Clearing both the stored kkssid and the in-memory token leaves no half-set session
			// after a failed profile fetch.
			SettingDao.setKkssid(activity, "");
			UserManager.setUserToken("");
			Toast.makeText(activity, R.string.submit_server_failed, Toast.LENGTH_SHORT).show();
		} else {
            boolean result = SettingDao.setInfo(activity, response.getData().toString());
            if(result) {
                UserManager.setUserInfo(response.getData());
                Intent intent = new Intent("param_login_success_getuserinfo");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                //登录成功的统计
                Analytics.onEvent(activity, "login_login_success_count");
                activity.confirmExit();
            } else {
                // A failed settings write undoes the session the same way as a bad status, before
                // the debug-build check.
                SettingDao.setKkssid(activity, "");
                UserManager.setUserToken("");
                DebugUtils.throwIfDebuggable();
            }
		}
		activity.requestingView.setVisibility(View.GONE);
		activity.isBusy = false;
	}
}
