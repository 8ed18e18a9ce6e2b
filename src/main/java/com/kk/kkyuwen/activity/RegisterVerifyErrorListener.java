/*
 * Error listener for a registration request. Every failure gets the same generic network toast,
 * and then the loading image is hidden and processing is set to false.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class RegisterVerifyErrorListener implements Response.ErrorListener {
    final RegisterActivity activity;

    RegisterVerifyErrorListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.loadingImage.setVisibility(View.GONE);
        activity.processing = false;
    }
}
