/*
 * Lays out every item of a ListAdapter in one row and scrolls it by dragging. During measure,
 * fillChildren asks the adapter for a fresh view per position whenever the data changed or the
 * child count no longer matches; each child is measured to its own width at the row's height.
 * onLayout places the children left to right, dividerWidth apart and shifted left by offsetX, and
 * records maxOffsetX. The gesture listener clamps drags into 0..maxOffsetX and turns taps into
 * performItemClick. Dividers are drawn on top of the children, in the gaps between them.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.kk.kkyuwen.R;

/**
 * A list laid out left to right (the explanations' tab strip): all the adapter's views in one
 * row, dragged sideways, a tap selecting an item; a divider between items.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * Makes fillChildren rebuild even when the child count looks unchanged; setAdapter sets it.
     */
    boolean dataChanged;
    boolean hasNotifiedRunningLowOnData;
    GestureDetector gestureDetector;

    private ListAdapter adapter;
    private final DataSetObserver observer = new HorizontalListDataObserver(this);
    private Drawable divider;
    private int dividerWidth;
    private int offsetX;
    /**
     * How far the row can scroll: the total content width minus the view width, never below 0,
     * recomputed on each layout.
     */
    private int maxOffsetX;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        // The dividerWidth attribute wins. Without it the divider's own width is used, and with no
        // divider there is no gap.
        dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                divider == null ? 0 : divider.getIntrinsicWidth());
        a.recycle();
        gestureDetector = new GestureDetector(context, new TapAndDragListener());
        setOnTouchListener(new HorizontalListTouchListener(this));
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The old adapter stops notifying this view before the new one is registered.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // New data starts unscrolled and with no children. dataChanged makes the next measure
        // build them even if the count matches.
        reset();
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    void reset() {
        removeAllViewsInLayout();
        offsetX = 0;
    }

    void unpressTouchedChild() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPressed(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fillChildren();
        // Each child gets exactly the row's measured height and any width it wants.
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
        }
    }

    private void fillChildren() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Unchanged data with the same number of children keeps the existing views; any change
        // rebuilds all of them.
        if (!dataChanged && getChildCount() == count) {
            return;
        }
        dataChanged = false;
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            // convertView is always null, so every rebuild gets new views.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Passing true keeps this add from requesting another layout while measure is running.
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child's left edge is its running x minus offsetX, so scrolling moves the whole
            // row without touching measured sizes.
            child.layout(x - offsetX, 0, x - offsetX + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // Example: three 100 px children with 10 px dividers end at x = 330. Dropping the last
        // divider gives 320, and a 250 px wide view gives maxOffsetX 70.
        maxOffsetX = Math.max(0, x - dividerWidth - (right - left));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider != null && dividerWidth > 0) {
            Rect bounds = new Rect();
            // i + 1 < count draws a divider only between two children, none after the last one.
            for (int i = 0; i + 1 < getChildCount(); i++) {
                View child = getChildAt(i);
                // The divider fills the gap from the child's right edge across the full height of
                // the view.
                bounds.set(child.getRight(), 0, child.getRight() + dividerWidth, getHeight());
                divider.setBounds(bounds);
                divider.draw(canvas);
            }
        }
    }

    private class TapAndDragListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector go on to report scrolls and taps.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which raises the offset and brings
            // later items into view. The result is clamped to 0..maxOffsetX.
            offsetX = Math.max(0, Math.min(maxOffsetX, offsetX + (int) distanceX));
            post(new HorizontalListLayoutRunnable(HorizontalListView.this));
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect hit = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Hit rects are in this view's coordinates and already include the scroll shift,
                // so the tap point compares with them directly.
                child.getHitRect(hit);
                if (hit.contains((int) e.getX(), (int) e.getY())) {
                    // The child index is also the adapter position, because fillChildren adds the
                    // children in adapter order.
                    performItemClick(child, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    }
}
