package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

/**
 * 登录接口错误监听器。
 */
class ResetPasswordErrorListener implements Response.ErrorListener {

    private final RegisterActivity activity;

    ResetPasswordErrorListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A transport failure shows the generic error and clears the loading indicator and
        // processing flag, as the response path does.
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
    }
}
