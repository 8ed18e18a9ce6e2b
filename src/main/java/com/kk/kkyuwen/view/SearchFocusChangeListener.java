/*
 * Maps the search box's focus and text to a panel. Gaining focus shows the history list when the
 * box is empty, or the search columns when it is not. Losing focus returns to the grid when empty,
 * or keeps the columns.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.log.Analytics;

/**
 * 搜索框焦点变化时切换首页面板
 */
class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final HomeFragment home;

    SearchFocusChangeListener(HomeFragment fragment) {
        this.home = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Only gaining focus is logged, not losing it.
            Analytics.onEvent(home.context, "main_search_click");
            if (home.searchEditText.getText().toString().isEmpty()) {
                home.switchSearchPanel(1);
            } else {
                home.switchSearchPanel(2);
            }
        } else {
            if (home.searchEditText.getText().toString().isEmpty()) {
                home.switchSearchPanel(0);
            } else {
                home.switchSearchPanel(2);
            }
        }
    }
}
