/*
 * Volley error handler for the friends screen that shows the network error toast and hides the
 * loading view so it does not stay visible after a failed request.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class FriendsErrorHideListener implements Response.ErrorListener {
    private final FriendsActivity activity;

    FriendsErrorHideListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.loadingView.setVisibility(View.GONE);
    }
}
