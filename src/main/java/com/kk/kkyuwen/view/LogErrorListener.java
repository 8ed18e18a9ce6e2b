/*
 * Error listener for the kewen info request; it only logs the Volley error under
 * ReleaseTabFragment's tag and changes no fragment state.
 */
package com.kk.kkyuwen.view;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 请求课文信息失败回调
 */
class LogErrorListener implements Response.ErrorListener {

    final ReleaseTabFragment outer;

    LogErrorListener(ReleaseTabFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(ReleaseTabFragment.TAG, "onErrorResponse error: " + error.toString());
    }
}
