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
        // Old speech is stopped first, then the words are loaded again with the new settings,
        // and the reload starts the dictation.
        callback.activity.getSpeechThread().requestStop();
        callback.activity.loadWords(
                callback.activity.words, callback.activity.settings.expressionCount);
        // Cleared after the restart, which already uses the changed settings.
        callback.activity.settingsChanged = false;
        dialog.dismiss();
    }
}
