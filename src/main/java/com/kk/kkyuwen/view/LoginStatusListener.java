/*
 * Handles the server's answer to the login-status check sent by beginUpload. Status 200 starts the
 * upload thread. Any other status opens the phone login screen, then closes a silent sheet, or
 * returns a visible one to the idle stage and its first page with login prompts, so the start
 * button begins the flow again.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.net.bean.BasicResp;

class LoginStatusListener implements Response.Listener<BasicResp> {

    final VoiceUploader owner;

    LoginStatusListener(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(BasicResp response) {
        // 200: login is still valid
        if (response.getStatus() == 200) {
            owner.startUploadThread();
        } else {
            owner.context.startActivity(new Intent(owner.context, PhoneLoginActivity.class));
            if (owner.silent) {
                owner.dismiss();
            } else {
                owner.uploadStage = 0;
                owner.promptText.setText(R.string.record_upload_not_login_prompt);
                owner.startButton.setText(R.string.record_login_upload);
                owner.viewFlipper.setDisplayedChild(0);
            }
        }
    }
}
