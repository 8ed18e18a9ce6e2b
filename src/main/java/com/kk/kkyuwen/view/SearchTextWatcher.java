/*
 * Switches the home fragment's search panels and clear button as the query text changes.
 */
package com.kk.kkyuwen.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 搜索输入变化监听器
 */
class SearchTextWatcher implements TextWatcher {
    final HomeFragment host;

    SearchTextWatcher(HomeFragment fragment) {
        host = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text refreshes the history, shows panel 1 and hides the clear button.
        if (s.toString().isEmpty()) {
            host.refreshSearchHistory();
            host.switchSearchPanel(1);
            host.searchClearButton.setVisibility(View.INVISIBLE);
        } else {
            // Example: " 50% " becomes "50" after removing percent signs and trimming, and that
            // cleaned text is kept in hintText.
            host.hintText = s.toString();
            if (host.hintText != null && host.hintText.contains("%")) {
                host.hintText = host.hintText.replaceAll("%", "");
            }
            host.hintText = host.hintText.trim();
            if (!host.hintText.isEmpty()) {
                host.switchSearchPanel(2);
                host.searchClearButton.setVisibility(View.VISIBLE);
            } else {
                // Text of only spaces or percent signs is cleared, which fires this watcher again
                // with empty text and takes the history branch.
                host.searchEditText.setText("");
            }
        }
    }
}
