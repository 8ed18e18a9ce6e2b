/*
 * Volley error handler for the friends screen that only shows the network error toast, leaving the
 * loading view and the lists as they are.
 */
package com.kk.kkyuwen.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class FriendsErrorListener implements Response.ErrorListener {
    private final FriendsActivity activity;

    FriendsErrorListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }
}
