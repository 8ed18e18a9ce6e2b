/*
 * Volley error listener for the login screen. It shows the generic network-error toast, hides the
 * progress view and sets requesting back to false.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class PhoneLoginErrorListener implements Response.ErrorListener {
    final PhoneLoginActivity activity;

    PhoneLoginErrorListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.requestingView.setVisibility(View.GONE);
        activity.requesting = false;
    }
}
