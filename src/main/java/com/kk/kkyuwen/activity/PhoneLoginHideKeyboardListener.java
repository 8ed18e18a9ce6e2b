/*
 * Editor action listener that hides the soft keyboard on the keyboard's Next action instead of
 * moving focus.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PhoneLoginHideKeyboardListener implements TextView.OnEditorActionListener {
    final PhoneLoginActivity activity;

    PhoneLoginHideKeyboardListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token is taken from accountEdit whichever view fired the action; views
            // attached to the same activity window share that token.
            imm.hideSoftInputFromWindow(activity.accountEdit.getWindowToken(), 0);
            handled = true;
        }
        // Only Next is consumed; every other action returns false and keeps its default handling.
        return handled;
    }
}
