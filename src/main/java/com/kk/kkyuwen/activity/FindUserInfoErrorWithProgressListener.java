/*
 * Volley error handler for the user info screen that shows the network error toast and also hides
 * the in-progress view, so the screen does not stay in its requesting state.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class FindUserInfoErrorWithProgressListener implements Response.ErrorListener {
    private final FindUserInfoActivity activity;

    FindUserInfoErrorWithProgressListener(FindUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.requestingView.setVisibility(View.GONE);
    }
}
