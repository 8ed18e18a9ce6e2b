/*
 * Volley error callback for the voice download screen. Its body is empty, so request errors change
 * nothing.
 */
package com.kk.kkyuwen.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class VoiceDownloadErrorListener implements Response.ErrorListener {final VoiceDownloadActivity activity;
    VoiceDownloadErrorListener(VoiceDownloadActivity activity){this.activity = activity;}
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
