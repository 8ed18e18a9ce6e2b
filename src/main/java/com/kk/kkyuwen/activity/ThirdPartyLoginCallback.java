/*
 * Relays third-party login outcomes to the login activity. A success with a non-empty username and
 * token goes on to the server login; otherwise a failure message is sent. An error sends a cancel
 * message.
 */
package com.kk.kkyuwen.activity;

import android.text.TextUtils;

import com.kk.kkyuwen.network.login.LoginCallback;

class ThirdPartyLoginCallback implements LoginCallback.LoginListener{ final ThirdPartyLoginActivity activity;
	ThirdPartyLoginCallback(ThirdPartyLoginActivity activity){this.activity = activity;}
	@Override
	public void onLoginSuccess(String platformName, String username, String accessToken) {
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(accessToken)) {
			activity.loginToServer(platformName, accessToken, username);
		} else {
			activity.sendFailMessage(platformName);
		}
	}

	@Override
	public void onLoginError(String platformName) {
		activity.sendCancelMessage(platformName);
		activity.isBusy = false;
	}

	@Override
	public void onPlatformLogin(String platformName) {
		// Only qq, sina and weixin map to messages 102, 103 and 104. Other names post nothing but
		// still clear isBusy.
		if("qq".equals(platformName)) {
			activity.messageHandler.sendEmptyMessage(102);
		} else if("sina".equals(platformName)) {
			activity.messageHandler.sendEmptyMessage(103);
		} else if("weixin".equals(platformName)) {
			activity.messageHandler.sendEmptyMessage(104);
		}
		activity.isBusy = false;
	}
}
