/*
 * Handles a failed login request the same way as the plain error listener. It also wipes the
 * stored login: the saved kkssid and the in-memory user token are both set to empty strings.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

class PhoneLoginFailureListener implements Response.ErrorListener {
    final PhoneLoginActivity activity;

    PhoneLoginFailureListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.requestingView.setVisibility(View.GONE);
        activity.requesting = false;

        // Both stores are emptied together, so neither keeps a value the other lacks.
        SettingDao.setKkssid(activity, "");
        UserManager.setUserToken("");
    }
}
