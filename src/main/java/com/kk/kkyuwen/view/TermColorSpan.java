package com.kk.kkyuwen.view;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a note term and underlines it, so terms stand apart from the coloured write-list words.
 */
public class TermColorSpan extends ForegroundColorSpan {

    public TermColorSpan(int color) {
        super(color);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(true);
    }
}
