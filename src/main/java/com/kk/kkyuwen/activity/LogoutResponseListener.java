package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.kk.kkyuwen.net.bean.BasicResp;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;

/**
 * 退出登录回调监听器
 */
class LogoutResponseListener implements Response.Listener<BasicResp> {

    private final SettingActivity activity;

    LogoutResponseListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BasicResp basicResp) {
        if (basicResp.getStatus() == 200) {
            // delete current user image

            if (UserManager.getUserInfo() != null) {
                // The cached avatar file name is rebuilt the same way it was stored: from the
                // thumb, or from the default thumb for the uid when the thumb is empty.
                String userLogo = UserManager.getUserInfo().getThumb();
                if (TextUtils.isEmpty(userLogo)) {
                    userLogo = AppUtils.getAvatarUrl(UserManager.getUserInfo().getUid());
                }
                String fileName = AppUtils.toMd5Hex(userLogo.getBytes());
                String filePath = UserManager.getCacheDir()
                        + "image/"
                        + fileName;
                File image = new File(filePath);
                if (image.exists()) {
                    image.delete();
                }
            }

            // clear cookie
            SettingDao.setKkssid(activity, "");
            // clear user info
            SettingDao.setInfo(activity, "");
            UserManager.setUserToken("");
            UserManager.setUserInfo(null);

            activity.logoutLayout.setVisibility(View.GONE);

            // notify logout
            Intent intent = new Intent("broadcast_logout");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            // Other statuses change nothing and keep the page open.
            activity.finish();
        } else if (basicResp.getStatus() == -305) {
            // clear cookie
            SettingDao.setKkssid(activity, "");
            // clear user info
            SettingDao.setInfo(activity, "");
            UserManager.setUserToken("");
            UserManager.setUserInfo(null);

            activity.logoutLayout.setVisibility(View.GONE);

            // notify logout
            Intent intent = new Intent("broadcast_logout");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            activity.finish();
        }
    }
}
