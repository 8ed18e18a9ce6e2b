/*
 * Listener for the listening-preparation dialog: both outcomes dismiss the dialog, and cancelling
 * also stores a never-show flag and logs an analytics event.
 */
package com.kk.kkyuwen.activity;

import android.content.SharedPreferences;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.view.ListenPrepareDialog;

class KewenInfoDialogListener implements ListenPrepareDialog.ListenPrepareListener {
    private final KewenInfoActivity activity;

    KewenInfoDialogListener(KewenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared() {
        activity.listenDialog.dismiss();
    }

    @Override
    public void onCancelled() {
        activity.listenDialog.dismiss();
        SharedPreferences.Editor ed = activity.listenConfigPrefs.edit();
        ed.putBoolean("is_nenver_show", true);
        // commit writes the preference synchronously and returns only after the write.
        ed.commit();
        Analytics.onEvent(activity.getApplicationContext(), "never_show_listen_prepare_dialog_click");
    }
}
