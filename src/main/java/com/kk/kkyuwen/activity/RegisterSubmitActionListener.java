package com.kk.kkyuwen.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 编辑器输入事件监听器
 */
class RegisterSubmitActionListener implements TextView.OnEditorActionListener {

    private final RegisterActivity activity;

    RegisterSubmitActionListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Next submits the phone field text in every state. Other actions return false, so default
        // handling runs.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // handle input
            activity.handleInput(activity.phoneEdit.getText().toString());
        } else {
            return false;
        }
        return true;
    }
}
