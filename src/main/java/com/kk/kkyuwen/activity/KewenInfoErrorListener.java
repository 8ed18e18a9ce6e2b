/*
 * Volley error handler for the text info screen that only logs the error under the tag
 * KewenInfoActivity, showing nothing to the user.
 */
package com.kk.kkyuwen.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class KewenInfoErrorListener implements Response.ErrorListener {
    private final KewenInfoActivity activity;

    KewenInfoErrorListener(KewenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("KewenInfoActivity", "onErrorResponse error: " + error.toString());
    }
}
