package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Stops the speech thread, restarts dictation and dismisses.
class DictationApplyClickListener implements View.OnClickListener {
    final DictationActivity.SettingCallback callback;
    final ConfirmDialog dialog;

    DictationApplyClickListener(DictationActivity.SettingCallback callback, ConfirmDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Old speech is stopped first, then dictation restarts with the same words and the current
        // voice name.
        callback.activity.getSpeechThread().requestStop();
        callback.activity.startDictation(
                callback.activity.words, callback.activity.settings.voiceName);
        // Cleared after the restart, which already uses the changed settings.
        callback.activity.settingsChanged = false;
        dialog.dismiss();
    }
}
