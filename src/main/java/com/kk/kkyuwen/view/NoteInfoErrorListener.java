/*
 * Handles a failed note-info request by logging the Volley error under the owner view's tag;
 * nothing else in the view changes.
 */
package com.kk.kkyuwen.view;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NoteInfoErrorListener implements Response.ErrorListener {
    final KewenZhengwenView owner;

    NoteInfoErrorListener(KewenZhengwenView view) {
        owner = view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(KewenZhengwenView.TAG, "onErrorResponse error: " + error.toString());
    }
}
