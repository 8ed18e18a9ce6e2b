/*
 * Handles the verification reply in the registration flow, moving the state forward or back.
 * Success with true data advances state 2 to 3 or 5 to 6. Status -600 empties the phone field and
 * steps 2 back to 1 or 5 back to 4. Any other state is left as it is but is still re-applied.
 * Every branch ends by hiding the loading image and setting processing to false.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.PhoneResp;
import com.kk.kkyuwen.util.DebugUtils;

class RegisterVerifyResponseListener implements Response.Listener<PhoneResp> {
    final RegisterActivity activity;

    RegisterVerifyResponseListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(PhoneResp response) {
        if (response.getStatus() == 200) { // / success
            if (response.isData()) {
                if (activity.state == 2) {
                    activity.state = 3;
                } else if (activity.state == 5) {
                    activity.state = 6;
                }
                activity.applyState(activity.state);
            } else {
                // A 200 reply with false data changes nothing visible; it is only logged.
                DebugUtils.log("response.isData():" + response.isData());
            }
        } else if (response.getStatus() == -600) {
            activity.phoneEdit.setText("");
            if (activity.state == 2) {
                activity.state = 1;
            } else if (activity.state == 5) {
                activity.state = 4;
            }
            activity.applyState(activity.state);
            activity.phone = "";// / remove phone
            // -600 and -601 show the server's own message; -500 and unknown codes show the generic
            // network error, and only unknown codes are logged.
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -601) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -500) {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            DebugUtils.log("response.getStatus():" + response.getStatus());
        }
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
    }
}
