/*
 * Extends ViewPager so that each touch it receives asks its parent not to intercept. This keeps
 * swipes inside the pager from being taken over by scrolling ancestors.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ListViewPager extends ViewPager {
	View.OnTouchListener touchListener;
	private GestureDetector gestureDetector;

	public ListViewPager(Context context) {
		super(context);
		initGestureDetector();
	}

	public ListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Repeated on every event because the framework clears this request when a new gesture
		// starts.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(
				new HorizontalScrollGestureListener());
	}

	private class HorizontalScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Counts a scroll as horizontal only when its x distance beats its y distance, such as
			// 10 against 4; ties count as vertical.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				return false;
			}
			return true;
		}
	}

}
