/*
 * Runs when the exit dialog is canceled without a button, for example by back. It logs
 * "exit-DialogOnCancel" with a timestamp, calls onSettingCancelled and clears exitRequested.
 */
package com.kk.kkyuwen.activity;

import android.content.DialogInterface;

// Exit dialog canceled: same as the cancel button, without dismissing.
class DictationCancelListener implements DialogInterface.OnCancelListener {
    final DictationActivity activity;

    DictationCancelListener(DictationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DictationActivity dictationActivity = activity;
        // This tag differs from the cancel button's, so debugLog shows which way the dialog was
        // left.
        StringBuilder sb = new StringBuilder();
        sb.append(dictationActivity.debugLog);
        sb.append('\n');
        sb.append(System.currentTimeMillis());
        sb.append("  exit-DialogOnCancel");
        dictationActivity.debugLog = sb.toString();
        activity.onSettingCancelled();
        activity.exitRequested = false;
    }
}
