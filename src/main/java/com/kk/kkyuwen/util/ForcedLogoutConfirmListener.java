/*
 * Handles the confirm button of a forced-logout dialog by clearing the saved session and user info
 * on disk and in UserManager's memory, then broadcasting the logout.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.view.ConfirmDialog;

final class ForcedLogoutConfirmListener implements View.OnClickListener {

    final Context context;
    final ConfirmDialog dialog;

    ForcedLogoutConfirmListener(Context context,ConfirmDialog dialog) {
        this.context=context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SettingDao.setKkssid(context,"");
        SettingDao.setInfo(context, "");
        // Memory is cleared too, because UserManager's getters reload from SettingDao only when
        // their cached value is empty or null; with both cleared they keep returning empty.
        UserManager.setUserToken("");
        UserManager.setUserInfo(null);
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action get it.
        Intent intent =new Intent("broadcast_forced_offline");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        dialog.dismiss();
    }
}
