/*
 * Volley error callback for the user info update. It shows the network error toast, clears
 * EditActivity.saving and hides loadingView.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

// Update error: network toast, clear the saving state and hide loading.
class EditErrorListener implements Response.ErrorListener {
    final EditActivity activity;

    EditErrorListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        // Volley calls either the response listener or this one for each request. Both paths
        // therefore reset saving and loadingView.
        activity.saving = false;
        activity.loadingView.setVisibility(View.GONE);
    }
}
