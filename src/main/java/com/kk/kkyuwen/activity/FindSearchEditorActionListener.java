/*
 * Editor action handler for the search box. On the IME search action or a hardware enter press, it
 * searches the current text of searchEdit and resets the status bar style.
 */
package com.kk.kkyuwen.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Runs the search on the IME search action or enter.
class FindSearchEditorActionListener implements TextView.OnEditorActionListener {
    final FindSearchActivity activity;

    FindSearchEditorActionListener(FindSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The enter check needs a non-null event, since IME actions can arrive without one. Only
        // ACTION_DOWN counts, so one key press searches once rather than on both down and up.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.search(activity.searchEdit.getText().toString());
            activity.applyStatusBarStyle(false);
            handled = true;
        }
        return handled;
    }
}
