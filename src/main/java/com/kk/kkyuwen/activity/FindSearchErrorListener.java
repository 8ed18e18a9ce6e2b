/*
 * Volley error callback for the record request. It does nothing, so after a failure the keywords
 * keep their previous contents.
 */
package com.kk.kkyuwen.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// Record request error; ignored.
class FindSearchErrorListener implements Response.ErrorListener {
    final FindSearchActivity activity;

    FindSearchErrorListener(FindSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
