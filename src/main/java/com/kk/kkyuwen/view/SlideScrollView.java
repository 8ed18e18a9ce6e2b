/*
 * Watches each touch gesture in dispatchTouchEvent without consuming it, so normal scrolling is
 * kept. The down position is saved. The first move past the touch slop on either axis reports
 * onSlideStart once per gesture. The up event then decides whether the swipe counts as next,
 * previous or neither.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView that also tells of slides: onSlideStart when a drag begins, onSlideNext or
 * onSlidePrevious when the finger lifts after a mostly horizontal swipe to the left or right.
 */
public class SlideScrollView extends ScrollView {

    public interface OnSlideListener {
        void onSlideStart();

        void onSlideNext();

        void onSlidePrevious();
    }

    private OnSlideListener slideListener;
    private float downX;
    private float downY;
    private boolean sliding;
    private final int touchSlop;

    public SlideScrollView(Context context) {
        this(context, null);
    }

    public SlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop)) {
                    sliding = true;
                    if (slideListener != null) {
                        slideListener.onSlideStart();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A swipe counts only past three times the slop, and only when its horizontal
                // travel is more than twice the vertical. With a slop of 8, dx of -30 and dy of 10
                // passes (30 > 24 and 30 > 20) and reports onSlideNext, since a leftward swipe
                // means next.
                if (slideListener != null && Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(dy) * 2) {
                    if (dx < 0) {
                        slideListener.onSlideNext();
                    } else {
                        slideListener.onSlidePrevious();
                    }
                }
                sliding = false;
                break;
        }
        // Every event still reaches ScrollView, so slide detection never blocks scrolling.
        return super.dispatchTouchEvent(ev);
    }
}
