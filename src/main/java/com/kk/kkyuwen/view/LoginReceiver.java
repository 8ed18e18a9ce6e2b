/*
 * Reacts to two broadcasts for a FindContentFragment. After a successful login it hides the login
 * notice and reloads. When user info is completed, it removes the user card in user-info mode
 * unless keepUserCard is set.
 */
package com.kk.kkyuwen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kk.kkyuwen.network.UserSession;

class LoginReceiver extends BroadcastReceiver {
    final FindContentFragment owner;

    LoginReceiver(FindContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("param_login_success_getuserinfo")) {
            // The session is checked again here, so the broadcast alone does not trigger a reload.
            if (UserSession.isLoggedIn()) {
                owner.showLoginNotice(false);
                owner.reload();
            }
        } else if (intent.getAction().equals("com.kk.kkyuwen.action_broadcast_info_complete")) {
            if (owner.isUserInfoMode() && !owner.keepUserCard) {
                owner.removeUserCard();
            }
        }
    }
}
