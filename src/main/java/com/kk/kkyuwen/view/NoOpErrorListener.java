package com.kk.kkyuwen.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * This listener is to ignore volley errors for some requests.
 */
class NoOpErrorListener implements Response.ErrorListener {

    final FoundContentFragment owner;

    NoOpErrorListener(FoundContentFragment owner) {
        this.owner = owner;
    }

    /**
     * Volley errors are dropped, with no log and no message to the owner.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
