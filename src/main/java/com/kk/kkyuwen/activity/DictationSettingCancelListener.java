package com.kk.kkyuwen.activity;

import android.content.DialogInterface;

// Setting dialog canceled: the setting is saved as well.
class DictationSettingCancelListener implements DialogInterface.OnCancelListener {
    final DictationActivity.SettingCallback callback;

    DictationSettingCancelListener(DictationActivity.SettingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Canceling also saves, like the save button, but shows no toast.
        callback.save();
    }
}
