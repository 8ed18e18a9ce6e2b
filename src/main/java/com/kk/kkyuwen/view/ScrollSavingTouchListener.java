/*
 * Saves the owner's scroll offset into UserManager.sectionMap under the lesson id each time a
 * touch ends.
 */
package com.kk.kkyuwen.view;

import android.view.MotionEvent;
import android.view.View;

import com.kk.kkyuwen.util.UserManager;

class ScrollSavingTouchListener implements View.OnTouchListener {
    final KewenZhengwenView owner;

    ScrollSavingTouchListener(KewenZhengwenView view) {
        owner = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int scrollY = owner.scrollView.getScrollY();
            UserManager.sectionMap.put(owner.kewen.mKewenId, scrollY);
        }
        // Returning false leaves the event to the scroll view, so scrolling itself is unaffected.
        return false;
    }
}
