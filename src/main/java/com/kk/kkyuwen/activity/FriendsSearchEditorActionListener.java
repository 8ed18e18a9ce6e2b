/*
 * Editor action handler that runs a fresh search from page 1 when the keyboard's search action or
 * an Enter key-down arrives.
 */
package com.kk.kkyuwen.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FriendsSearchEditorActionListener implements TextView.OnEditorActionListener {
    private final FriendsSearchActivity activity;

    FriendsSearchEditorActionListener(FriendsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int i, KeyEvent event) {
        boolean ret = false;
        // The event is null when the action comes from the keyboard's action button, hence the
        // check; Enter key-up does not match, so one press searches once.
        if (i == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.currentPage = 1;
            activity.search(activity.searchEdit.getText().toString(), activity.currentPage, true);
            if (!TextUtils.isEmpty(activity.searchEdit.getText().toString().trim())) {
                // The search runs for any text, but the status bar style changes only for a
                // non-blank query.
                activity.applyStatusBarStyle(false);
            }
            ret = true;
        }
        return ret;
    }
}
