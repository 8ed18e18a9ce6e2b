/*
 * Volley error handler for the text explanation screen that only logs the error under the tag
 * KewenExplainInfo, showing nothing to the user.
 */
package com.kk.kkyuwen.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class KewenExplainErrorListener implements Response.ErrorListener {
    private final KewenExplainInfoActivity activity;

    KewenExplainErrorListener(KewenExplainInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("KewenExplainInfo", "onErrorResponse error: " + error.toString());
    }
}
