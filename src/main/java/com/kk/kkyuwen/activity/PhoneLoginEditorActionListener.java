/*
 * Editor action listener that moves focus to the password field when the keyboard's Next action
 * fires.
 */
package com.kk.kkyuwen.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PhoneLoginEditorActionListener implements TextView.OnEditorActionListener {
    final PhoneLoginActivity activity;

    PhoneLoginEditorActionListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            activity.passwordEdit.requestFocus();
            // This second request also leaves touch mode, so the field can take focus even if it
            // is not focusable in touch mode.
            activity.passwordEdit.requestFocusFromTouch();
            handled = true;
        }
        // Returning false for any other action lets the default editor handling run.
        return handled;
    }
}
