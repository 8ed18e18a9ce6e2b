/*
 * Cancel button of the exit dialog. It appends a timestamped "exit-Cancel" entry to the activity's
 * debugLog, calls onSettingCancelled, clears exitRequested and dismisses the dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Cancel on the exit dialog: log it, resume and dismiss.
class DictationCancelClickListener implements View.OnClickListener {
    final DictationActivity activity;
    final ConfirmDialog dialog;

    DictationCancelClickListener(DictationActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DictationActivity dictationActivity = activity;
        // Each cancel adds one entry to debugLog: the previous text, a newline, the current epoch
        // milliseconds, two spaces and the tag.
        StringBuilder sb = new StringBuilder();
        sb.append(dictationActivity.debugLog);
        sb.append('\n');
        sb.append(System.currentTimeMillis());
        sb.append("  exit-Cancel");
        dictationActivity.debugLog = sb.toString();
        activity.onSettingCancelled();
        activity.exitRequested = false;
        dialog.dismiss();
    }
}
