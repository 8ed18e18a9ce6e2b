/*
 * Text watcher that shows EditActivity.clearButton while the text has at least one character and
 * sets it to GONE when the text is empty. Only afterTextChanged acts.
 */
package com.kk.kkyuwen.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

// Shows the clear button while the text is non-empty.
class EditTextWatcher implements TextWatcher {
    final EditActivity activity;

    EditTextWatcher(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // E.g. deleting the last character leaves length 0, so the button is taken out of the
        // layout rather than just hidden.
        if (s.length() > 0) {
            activity.clearButton.setVisibility(View.VISIBLE);
        } else {
            activity.clearButton.setVisibility(View.GONE);
        }
    }
}
