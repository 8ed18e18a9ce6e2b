package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.UserInfoDetailResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

/**
 * 刷新用户信息接口回调监听器
 */
class UserInfoResponseListener implements Response.Listener<UserInfoDetailResp> {

    private final RegisterActivity activity;

    UserInfoResponseListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(UserInfoDetailResp response) {
        // The busy state is cleared before branching, so every status ends loading.
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
        if (response.getStatus() == 200) {
            // User info is persisted first. The in-memory copy, the login broadcast and the finish
            // happen only if the write succeeds.
            boolean ret = SettingDao.setInfo(activity, response.getData().toString());
            if (ret) {
                UserManager.setUserInfo(response.getData());
                Intent intent = new Intent("param_login_success_getuserinfo");
                LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(intent);
                activity.checkSyncAndFinish();
            }
        } else {
            Toast.makeText(activity, R.string.submit_server_failed, Toast.LENGTH_SHORT).show();
            // Any non-200 status discards the cookie in storage and in memory, so the session is
            // not kept.
            SettingDao.setKkssid(activity, "");
            UserManager.setUserToken("");
        }
    }
}
