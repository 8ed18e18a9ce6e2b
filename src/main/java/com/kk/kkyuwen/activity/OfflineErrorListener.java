/*
 * Volley error listener for the offline package screen; its handler has an empty body, so request
 * errors produce no visible feedback.
 */
package com.kk.kkyuwen.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class OfflineErrorListener implements Response.ErrorListener {
    final OfflinePackageActivity activity;

    OfflineErrorListener(OfflinePackageActivity activity) {
        this.activity = activity;
    }

    @Override public void onErrorResponse(VolleyError error) {}
}
