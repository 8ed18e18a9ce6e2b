/*
 * Checks the status of a voice play response, but neither the 200 branch nor the other branch does
 * anything, so the owner is untouched.
 */
package com.kk.kkyuwen.view;

import com.android.volley.Response;
import com.kk.kkyuwen.net.bean.VoicePlayResp;

class VoicePlayResponseListener implements Response.Listener<VoicePlayResp> {

    final FoundContentFragment owner;

    VoicePlayResponseListener(FoundContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(VoicePlayResp response) {
        if (response.getStatus() == 200) {

        }
        else {

        }
    }
}
