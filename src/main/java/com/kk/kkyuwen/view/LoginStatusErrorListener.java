/*
 * When the login-status request fails, posts message 103 to the owner's result handler, which
 * finds no error code attached and so shows the upload-error dialog.
 */
package com.kk.kkyuwen.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginStatusErrorListener implements Response.ErrorListener {

    final VoiceUploader owner;

    LoginStatusErrorListener(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.uiHandler.sendEmptyMessage(103);
    }

}
