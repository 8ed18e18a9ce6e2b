package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

/**
 * 刷新用户信息接口错误监听器
 */
class UserInfoErrorListener implements Response.ErrorListener {

    private final RegisterActivity activity;

    UserInfoErrorListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error also discards the stored and in-memory cookie, as the non-200 path of
        // UserInfoResponseListener does. The busy state is then cleared.
        SettingDao.setKkssid(activity, "");
        UserManager.setUserToken("");
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
    }
}
