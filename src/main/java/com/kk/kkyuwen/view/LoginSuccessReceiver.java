/*
 * Listens for the local login-success broadcast that the owner registers, and on that action
 * restores the upload prompt and start-button text that beginUpload had replaced with login
 * prompts.
 */
package com.kk.kkyuwen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kk.kkyuwen.R;

class LoginSuccessReceiver extends BroadcastReceiver {

    final VoiceUploader owner;

    LoginSuccessReceiver(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("param_login_success_getuserinfo")) {
            owner.promptText.setText(R.string.listen_and_upload);
            owner.startButton.setText(R.string.record_upload);
        }
    }
}
