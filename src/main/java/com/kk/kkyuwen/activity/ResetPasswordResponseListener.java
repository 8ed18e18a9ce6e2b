package com.kk.kkyuwen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.PhoneResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

/**
 * 登录接口回调监听器
 */
class ResetPasswordResponseListener implements Response.Listener<PhoneResp> {

    private final RegisterActivity activity;

    ResetPasswordResponseListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PhoneResp response) {
        int status = response.getStatus();
        if (status == 200) {
            if (response.isData()) {
                String cookie = response.getCookie();
                // The cookie is kept twice, joined by ';', and the copy has UDBSESSIONID renamed
                // to kkssid. For example, "UDBSESSIONID=a" becomes "UDBSESSIONID=a;kkssid=a".
                // replaceAll takes a regex.
                String duplicated = cookie + ";" + cookie.replaceAll("UDBSESSIONID", "kkssid");
                // The in-memory cookie and the user info refresh follow only after a successful
                // write.
                boolean ret = SettingDao.setKkssid(activity, duplicated);
                if(ret) {
                    UserManager.setUserToken(duplicated);
                    // store user info
                    activity.refreshUserInfo();
                } else {
                    DebugUtils.throwIfDebuggableWithMessage("setCurrentCookie failed");
                }
            } else {
                Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                DebugUtils.throwIfDebuggableWithMessage("response.getStatus():" + response.getStatus());
            }
        } else if (status == -200
                || status == -400
                || status == -401
                || status == -305
                || status == -404) {
            // For these statuses the server message is shown. The generic error is used when the
            // message is empty.
            if (!TextUtils.isEmpty(response.getMessage())) {
                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (status == -801) {
            // -801 switches the page to state 4 and clears the entered phone.
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
            activity.state = 4;
            activity.applyState(activity.state);
            activity.phone = "";
        } else {
            // unknown error
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
        // Reached from every branch, so loading and processing always reset.
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
    }
}
