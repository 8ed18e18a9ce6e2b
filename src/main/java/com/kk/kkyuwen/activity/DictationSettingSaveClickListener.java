/*
 * Save button of the dictation settings dialog. It calls the callback's save, shows the
 * dictation_setting_success toast and then dismisses the dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.view.ConfirmDialog;

// Saves the setting and confirms with a toast.
class DictationSettingSaveClickListener implements View.OnClickListener {
    final DictationActivity.SettingCallback callback;
    final ConfirmDialog dialog;

    DictationSettingSaveClickListener(DictationActivity.SettingCallback callback, ConfirmDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        callback.save();
        // callback.activity supplies the Context for the toast, because the listener has no
        // Context of its own.
        Toast.makeText(callback.activity, R.string.dictation_setting_success, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
