/*
 * Draws a vertical list picker with the currentItem row centred and visibleItems/2 grey neighbours
 * above and below it, and changes the selection as the finger drags, one rowHeight per item.
 * setCurrentItem is the one path that clamps or wraps an index, stores it, notifies each added
 * OnWheelChangedListener and redraws. Both setAdapter and onTouchEvent go through it. Row height
 * and text size are fixed in density-independent units when the view is constructed.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle between its neighbours; dragging up or
 * down moves it one item per row height. A cyclic wheel wraps around at its ends.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<BirthdayPickerDialog.OnWheelChangedListener> listeners =
            new ArrayList<BirthdayPickerDialog.OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 36 dp in pixels, e.g. 72 px at density 2. Both the measured height and the drag step
     * use it.
     */
    private final float rowHeight;
    /**
     * The Y of the last touch point that was already turned into row steps; only the rest of a
     * drag is measured from it.
     */
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 36 * density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter list (fewer days in a month) keeps the last item it still has.
        if (currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // A cyclic wheel wraps, so -1 in 12 items becomes ((-1 % 12) + 12) % 12 = 11. Otherwise
        // the index is clamped to 0..count-1, so 15 becomes 11.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        // Listeners hear only real changes, and get the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (BirthdayPickerDialog.OnWheelChangedListener l : listeners) {
                l.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(BirthdayPickerDialog.OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height holds exactly visibleItems rows, e.g. 5 × 72 = 360 px; the requested height
        // spec is not consulted.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (rowHeight * visibleItems));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        float middle = getHeight() / 2f;
        // The halving is integer division: 5 rows give i = -2..2, and 4 also gives -2..2, which
        // draws five rows.
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            // On a wheel that is not cyclic, rows past either end get indices outside 0..count-1;
            // only a non-null text is drawn.
            int index = cyclic ? (((currentItem + i) % count) + count) % count : currentItem + i;
            String text = adapter.getItem(index);
            if (text != null) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                // Subtracting half of ascent plus descent (ascent is negative) centres the glyphs
                // on the row's middle line.
                canvas.drawText(text, getWidth() / 2f, middle + i * rowHeight - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The cast truncates toward zero, so a drag shorter than a row moves nothing. Dragging
            // up (smaller y) gives a positive count and a later item.
            int rows = (int) ((lastY - event.getY()) / rowHeight);
            if (rows != 0) {
                // The leftover is kept: with 72 px rows and an 80 px drag, lastY moves 72 px and
                // the 8 px carry into the next move.
                lastY -= rows * rowHeight;
                setCurrentItem(currentItem + rows);
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the following moves coming to this
        // view.
        return true;
    }
}
