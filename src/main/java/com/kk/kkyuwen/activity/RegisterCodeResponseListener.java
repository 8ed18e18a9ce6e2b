/*
 * Handles the server's reply to a registration request by branching on its status code. Status 200
 * with true data starts the countdown and moves to state 2. Most other outcomes blank
 * activity.phone and either toast or log. Every branch ends by hiding the loading image and
 * setting processing to false.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.PhoneResp;
import com.kk.kkyuwen.util.DebugUtils;

class RegisterCodeResponseListener implements Response.Listener<PhoneResp> {
    final RegisterActivity activity;

    RegisterCodeResponseListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(PhoneResp response) {
        if (response.getStatus() == 200) { // / success
            if (response.isData()) {
                activity.startCountdown();// / handle countdown logic
                // state is set before applyState so the activity's field and the step it shows
                // agree.
                activity.state = 2;
                activity.applyState(activity.state);
            } else {
                // A 200 reply whose data is false is treated as a failure: the phone is blanked
                // and only logged.
                activity.phone = "";// / remove phone
                DebugUtils.log("response.isData():" + response.isData());
            }
        } else if (response.getStatus() == -400) {
            activity.phone = "";// / remove phone
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
            // / initialize countdown
            activity.countdown = 0;
            if (activity.timerTask != null) {
                activity.timerTask.cancel();
            }
            activity.resendButton.setText(R.string.auth_resend_text);
            activity.resendButton.setEnabled(true);
        } else if (response.getStatus() == -403) {
            // -403 is the only listed failure that toasts but keeps the phone value.
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -405) {// / remove phone
            activity.phone = "";
            DebugUtils.log("response.getStatus():" + response.getStatus());
        } else if (response.getStatus() == -802) {// / already registered
            // The dialog gets the phone before the next line blanks it; swapping the two lines
            // would pass an empty string.
            activity.showAlreadyRegisteredDialog(activity.phone);
            activity.phone = "";
        } else if (response.getStatus() == -500) {
            activity.phone = "";
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        } else {// / remove phone
            activity.phone = "";
            DebugUtils.log("response.getStatus():" + response.getStatus());
        }
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
    }
}
