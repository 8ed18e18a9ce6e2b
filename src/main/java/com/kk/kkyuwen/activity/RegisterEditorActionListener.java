package com.kk.kkyuwen.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 编辑器输入事件监听器
 */
class RegisterEditorActionListener implements TextView.OnEditorActionListener {

    private final RegisterActivity activity;

    RegisterEditorActionListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only IME_ACTION_NEXT is consumed. Returning false for other actions leaves them to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {

            // In states 3 and 6, Next moves focus to the second password field instead of
            // submitting.
            if (activity.state == 3 || activity.state == 6) {
                activity.secondPwdEdit.requestFocus();
                activity.secondPwdEdit.requestFocusFromTouch();
            } else {
                // handle input
                activity.handleInput(activity.phoneEdit.getText().toString());
            }
        } else {
            return false;
        }
        return true;
    }
}
