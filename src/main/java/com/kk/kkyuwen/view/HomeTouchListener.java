/*
 * Attached to the grid and bottom containers. Any touch there clears the search box's focus, which
 * makes SearchFocusChangeListener switch panels, and hides the soft keyboard.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 触摸首页其他区域时取消搜索框焦点并收起软键盘
 */
class HomeTouchListener implements View.OnTouchListener {
    final HomeFragment home;

    HomeTouchListener(HomeFragment fragment) {
        home = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (home.searchEditText.hasFocus()) {
            home.searchEditText.clearFocus();
        }
        home.inputMethodManager = (InputMethodManager) home.context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        home.inputMethodManager
                .hideSoftInputFromWindow(home.searchEditText.getWindowToken(), 0);
        // Returning false leaves the touch unconsumed, so the touched views still handle it.
        return false;
    }
}
