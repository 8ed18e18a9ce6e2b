/*
 * Volley error handler for the user info screen that shows a short network error toast and changes
 * nothing else on the screen.
 */
package com.kk.kkyuwen.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class FindUserInfoErrorListener implements Response.ErrorListener {
    private final FindUserInfoActivity activity;

    FindUserInfoErrorListener(FindUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }
}
