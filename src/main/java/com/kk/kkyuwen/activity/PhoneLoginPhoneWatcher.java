/*
 * Text watcher that shows the account clear button while the phone field is not empty and hides it
 * otherwise. The other two callbacks do nothing.
 */
package com.kk.kkyuwen.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneLoginPhoneWatcher implements TextWatcher {
    final PhoneLoginActivity activity;

    PhoneLoginPhoneWatcher(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            activity.clearAccountButton.setVisibility(View.VISIBLE);
        } else {
            // Runs on every edit, including setText calls made in code, so emptying the field from
            // code also hides the button.
            activity.clearAccountButton.setVisibility(View.GONE);
        }
    }
}
