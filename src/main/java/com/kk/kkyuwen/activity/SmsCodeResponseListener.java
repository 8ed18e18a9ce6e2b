package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.PhoneResp;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * 获取手机验证码接口回调监听器
 */
class SmsCodeResponseListener implements Response.Listener<PhoneResp> {

    private final RegisterActivity activity;

    SmsCodeResponseListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PhoneResp response) {
        if (response.getStatus() == 200) {
            if (response.isData()) {
                // On success the countdown starts before state 5 is applied.
                activity.startCountdown();
                activity.state = 5;
                activity.applyState(activity.state);
            } else {
                // Every non-success branch clears phone, so the number must be entered again.
                activity.phone = "";
                DebugUtils.throwIfDebuggableWithMessage("response.isData():" + response.isData());
            }
        } else if (response.getStatus() == -500) {
            activity.phone = "";
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -404) {
            activity.phone = "";
            // -404 shows the reset-account dialog instead of a toast.
            activity.showResetAccountDialog();
        } else if (response.getStatus() == -400) {
            activity.phone = "";
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
            // -400 zeroes the countdown and stops the task. timerTask may still be null, hence the
            // check.
            activity.countdown = 0;
            if (activity.timerTask != null) {
                activity.timerTask.cancel();
            }
        } else if (response.getStatus() == -403) {
            activity.phone = "";
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -405) {
            activity.phone = "";
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            // -405 shows the generic error and throws only in debuggable builds.
            DebugUtils.throwIfDebuggableWithMessage("response.getStatus():" + response.getStatus());
        } else {
            activity.phone = "";
            DebugUtils.throwIfDebuggableWithMessage("response.getStatus():" + response.getStatus());
        }
        // Reached after every branch, so loading and processing always reset.
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
    }
}
