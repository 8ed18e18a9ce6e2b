/*
 * Handles the server's login response. On status 200 the response cookie becomes the session
 * string; if it saves, it is set as the user token and the profile is refreshed. Statuses -200,
 * -400, -305 and -404 show the server's message, and all others show a network-error toast.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.UserInfoDetailResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

class ThirdPartyUserInfoListener implements Response.Listener<UserInfoDetailResp>{ final ThirdPartyLoginActivity activity;
	ThirdPartyUserInfoListener(ThirdPartyLoginActivity activity){this.activity = activity;}
	@Override
	public void onResponse(UserInfoDetailResp response) {
		int status = response.getStatus();
		if(status == 200) {
			String nqSession = response.getCookie();
            // The cookie is kept and a copy with UDBSESSIONID renamed to kkssid is appended. For
            // example, UDBSESSIONID=x becomes UDBSESSIONID=x;UDBSESSIONID=x with the second part
            // renamed to kkssid=x.
            nqSession += ";" + nqSession.replaceAll("UDBSESSIONID", "kkssid");
			final boolean result = SettingDao.setKkssid(activity, nqSession);
            // If the save fails on status 200, no toast is shown and the code falls through to
            // reset the busy state.
            if(result) {
                UserManager.setUserToken(nqSession);
                activity.refreshUserInfo();
                return;
            }
		} else if(status == -200 || status == -400 || status == -305 || status == -404) {
			Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
		// Unless the profile is being fetched, the progress view goes and login can be tried again.
		activity.requestingView.setVisibility(View.GONE);
		activity.isBusy = false;
	}
}
