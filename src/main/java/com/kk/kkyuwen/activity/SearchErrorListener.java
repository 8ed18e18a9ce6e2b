package com.kk.kkyuwen.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 搜索请求失败时记录错误日志
 */
class SearchErrorListener implements Response.ErrorListener {

    private final SearchActivity activity;

    SearchErrorListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Failures are only logged; the result list and UI stay as they were.
        Log.e(SearchActivity.TAG, "onErrorResponse error: " + error.toString());
    }
}
