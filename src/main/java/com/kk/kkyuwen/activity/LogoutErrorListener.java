package com.kk.kkyuwen.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 退出登陆错误回调
 */
class LogoutErrorListener implements Response.ErrorListener {

    private final SettingActivity activity;

    LogoutErrorListener(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Network errors are ignored; the user stays logged in and the page stays open.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
