/*
 * Handles the phone login response. On status 200 with a cookie, it stores a derived cookie string
 * as kkssid; only if that save succeeds does it set the user token and refresh user state. The
 * statuses listed below show the server's message, and any other status shows the generic network
 * error.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.PhoneResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

class PhoneLoginSuccessListener implements Response.Listener<PhoneResp> {
    final PhoneLoginActivity activity;

    PhoneLoginSuccessListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(PhoneResp response) {
        int status = response.getStatus();
        if (status == 200 && response.getCookie() != null) {
            String cookie = response.getCookie();
            // Appends a copy with the session name replaced; for example "UDBSESSIONID=abc"
            // becomes "UDBSESSIONID=abc;kkssid=abc".
            cookie = cookie + ";" + cookie.replaceAll("UDBSESSIONID", "kkssid");

            if (SettingDao.setKkssid(activity, cookie)) {
                UserManager.setUserToken(cookie);
                activity.refreshUserState();
            }
        } else if (status == -200 || status == -400 || status == -305 || status == -404) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
        // The progress view and requesting flag are reset on every branch, including a failed
        // save.
        activity.requestingView.setVisibility(View.GONE);
        activity.requesting = false;
    }
}
