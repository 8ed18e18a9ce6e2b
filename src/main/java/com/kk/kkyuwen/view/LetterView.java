/*
 * Draws a vertical index of 27 entries, "#" followed by A to Z, in equal-height rows, with the
 * selected row in COLOR_SELECTED. Any touch event maps its y position to a row and clamps it into
 * range. The row is then stored as the selection, reported to the listener, and the bar is
 * redrawn.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterView extends View {
	public final static int COLOR_TRANSPARENT = 0x00000000;
	public final static int COLOR_BACKGROUND = 0xaa876881;
	public final static int COLOR_NORMAL = 0xff666666;
	public final static int COLOR_SELECTED = 0xff00b4ff;
	/**
	 * Applied through Paint.setTextSize, so the value is in pixels.
	 */
	public final static int TEXT_SIZE = 24;
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private Paint paint;
	private OnLetterChangeListener changeListener;
	private int viewWidth, viewHeight;
	private int letterHeight;
	private int selectedIndex = 0;

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(TEXT_SIZE);
		paint.setFakeBoldText(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes are cached on the first draw where they are non-zero; later size changes are not
		// picked up.
		if (viewWidth == 0 || viewHeight == 0) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			// Integer division: a height of 540 gives rows of 20 pixels.
			letterHeight = viewHeight / LETTERS.length();
		}

		for (int i = 0; i < LETTERS.length(); i++) {
			if (selectedIndex == i) {
				paint.setColor(COLOR_SELECTED);
			} else {
				paint.setColor(COLOR_NORMAL);
			}

			float textX = (viewWidth - paint.measureText(LETTERS.charAt(i) + ""))
					/ 2;
			// The baseline sits halfway down the row: with 20-pixel rows, row 2 draws at y 50.
			float textY = letterHeight * i + letterHeight / 2;
			canvas.drawText(LETTERS.charAt(i) + "", textX, textY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With 20-pixel rows, a touch at y 105 selects row 5, "E"; positions above or below the
		// bar clamp to "#" or "Z".
		int newSelectedIndex = (int) (event.getY() / letterHeight);
		if (newSelectedIndex < 0) {
			newSelectedIndex = 0;
		}
		if (newSelectedIndex > LETTERS.length() - 1) {
			newSelectedIndex = LETTERS.length() - 1;
		}

		selectedIndex = newSelectedIndex;
		if (changeListener != null) {
			// The listener hears every touch event, including moves within the same row.
			changeListener.onLetterSelected(selectedIndex);
		}
		invalidate();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		changeListener = listener;
	}

	public interface OnLetterChangeListener {
		public void onLetterSelected(int posiont);
	}

	/**
	 * Unlike a touch, this neither clamps the index nor notifies the listener.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		invalidate();
	}
}
