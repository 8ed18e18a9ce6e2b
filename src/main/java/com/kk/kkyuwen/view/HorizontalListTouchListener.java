/*
 * Forwards each touch on the attached view to the list's gesture detector and reports the event as
 * consumed exactly when the detector does.
 */
package com.kk.kkyuwen.view;

import android.view.MotionEvent;
import android.view.View;

class HorizontalListTouchListener implements View.OnTouchListener {
    final HorizontalListView listView;

    HorizontalListTouchListener(HorizontalListView view) {
        listView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return listView.gestureDetector.onTouchEvent(event);
    }
}
