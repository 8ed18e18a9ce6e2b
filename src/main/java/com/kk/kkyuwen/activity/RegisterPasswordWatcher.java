/*
 * Text watcher that shows secondPwdClearButton while the watched field has any text and hides it
 * once the field is empty. Only afterTextChanged acts.
 */
package com.kk.kkyuwen.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterPasswordWatcher implements TextWatcher {
    final RegisterActivity activity;

    RegisterPasswordWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            activity.secondPwdClearButton.setVisibility(View.VISIBLE);
        } else {
            // Also fires for changes made in code, so clearing the field with setText hides the
            // button.
            activity.secondPwdClearButton.setVisibility(View.GONE);
        }
    }
}
