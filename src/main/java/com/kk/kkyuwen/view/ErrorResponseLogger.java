/*
 * Volley error callback that writes the error's text to the log under the fragment's TAG. A failed
 * request triggers no retry, UI change or state update here.
 */
package com.kk.kkyuwen.view;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * callback for error response
 */
class ErrorResponseLogger implements Response.ErrorListener {

    final RecordMainFragment fragment;

    ErrorResponseLogger(RecordMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(RecordMainFragment.TAG, "onErrorResponse error: " + error.toString());
    }
}
