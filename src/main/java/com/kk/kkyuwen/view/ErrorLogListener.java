package com.kk.kkyuwen.view;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorLogListener implements Response.ErrorListener {

    final FoundContentFragment owner;

    ErrorLogListener(FoundContentFragment owner) {
        this.owner = owner;
    }

    /**
     * Logs the error under the FoundContentFragment tag and counts the lesson as done.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("FoundContentFragment", "onErrorResponse error: " + volleyError.toString());
        owner.lessonMissed(0, 3);
    }

}
