/*
 * Handles a network error from a login request. It shows a network-error toast, hides the progress
 * view, clears isBusy so login can be retried, and wipes the stored kkssid and user token.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

class ThirdPartyLoginErrorHandler implements Response.ErrorListener { final ThirdPartyLoginActivity activity;
	ThirdPartyLoginErrorHandler(ThirdPartyLoginActivity activity){this.activity = activity;}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
		activity.requestingView.setVisibility(View.GONE);
		activity.isBusy = false;
		SettingDao.setKkssid(activity, "");
		UserManager.setUserToken("");
	}
}
