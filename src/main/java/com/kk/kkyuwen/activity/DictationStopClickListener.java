/*
 * Stop button of the exit dialog. It stops dictation, clears exitRequested, dismisses the dialog
 * and finishes DictationActivity.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Stops dictation and leaves the activity.
class DictationStopClickListener implements View.OnClickListener {
    final DictationActivity activity;
    final ConfirmDialog dialog;

    DictationStopClickListener(DictationActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.stopDictation();
        activity.exitRequested = false;
        // The dialog is dismissed before finish() so it is not left attached to a closing
        // activity.
        dialog.dismiss();
        activity.finish();
    }
}
