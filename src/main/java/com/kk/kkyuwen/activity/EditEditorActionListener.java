/*
 * Editor action handler that calls EditActivity.save when the keyboard's done action fires.
 */
package com.kk.kkyuwen.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Saves when the IME "done" action is pressed.
class EditEditorActionListener implements TextView.OnEditorActionListener {
    final EditActivity activity;

    EditEditorActionListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.save();
            // Returning true consumes the done action. Any other action returns false, so the
            // default handling, such as moving focus, still runs.
            return true;
        }
        return false;
    }
}
