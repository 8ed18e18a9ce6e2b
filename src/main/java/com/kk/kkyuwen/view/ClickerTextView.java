/*
 * Shows text with colored highlight spans and reports single taps on individual ideographic
 * characters to a registered listener. setSpannableText builds a spannable from the text, records
 * each highlighted range in the shared terms list, and sets the result as the view's text.
 * onTouchEvent passes each touch to a GestureDetector whose TermTapListener turns the tap point
 * into a character offset. That offset is checked against type 2 entries first, then type 1, and
 * the listener gets onTermClick on a match or onTextClick otherwise; nothing is reported until a
 * listener is set.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.TextTermInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClickerTextView extends TextView {
    private final static String TAG = ClickerTextView.class.getSimpleName();

    private GestureDetector gestureDetector;// 手势监听器
    private OnTextClickListener listener;// 监听器
    /**
     * Rebuilt on every setSpannableText call from the matched strings (type 1) and the valid
     * passed-in terms (type 2), then searched on each tap.
     */
    private ArrayList<TextTermInfo> terms;
    private Context context;

    public ClickerTextView(Context context) {
        super(context);
        terms = new ArrayList<TextTermInfo>();
        init(context);
    }

    public ClickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        terms = new ArrayList<TextTermInfo>();
        init(context);
    }

    public ClickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        terms = new ArrayList<TextTermInfo>();
        init(context);
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    // 手势事件监听器
    private class TermTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (listener == null) {
                return super.onSingleTapUp(e);
            }
            // The layout is null until the view has been measured and laid out, so taps before
            // that fall through unhandled.
            Layout layout = getLayout();
            if (layout == null) {
                return super.onSingleTapUp(e);
            }

            int x = (int) e.getX();
            int y = (int) e.getY();

            int cursor = 0;

            // Event coordinates are relative to the view, while the layout's are relative to its
            // text area, so padding is subtracted first.
            if (getPaddingTop() > 0) {
                y -= getPaddingTop();
            }
            x -= getPaddingLeft();
            int line = layout.getLineForVertical(y);
            cursor = layout.getOffsetForHorizontal(line, x);

            // getOffsetForHorizontal returns the nearest character boundary, which can lie to the
            // right of the tap; for example, a tap at x=25 between glyphs starting at 20 and 30
            // may give the offset at 30, and stepping left selects the glyph actually under the
            // finger.
            int offsetX = (int) layout.getPrimaryHorizontal(cursor);
            if (offsetX > x) {
                cursor = layout.getOffsetToLeftOf(cursor);
            }

            int length = getText().length();
            if (cursor < 0) {
                cursor = 0;
            } else if (cursor > (length - 1)) {
                return super.onSingleTapUp(e);
            }

            char c = getText().charAt(cursor);
            // only CJK ideographs are clickable
            if (!((c >= 0x3007 && c <= 0x3007) || (c >= 0x3400 && c <= 0x4DB5) || (c >= 0x4E00 && c <= 0x9FA5))) {
                return false;
            }

            String clickString = String.valueOf(c);
            // With no highlights at all, every accepted tap is a plain text click.
            if (terms.isEmpty()) {
                listener.onTextClick(ClickerTextView.this, clickString, x, y);
                return super.onSingleTapUp(e);
            }

            // terms of type 2 take precedence over highlighted strings (type 1)
            TextTermInfo targetTerm = null;
            boolean isTerm = false;
            for (TextTermInfo term : terms) {
                // isTextFound is given both the offset and the character, and the first matching
                // entry in list order wins.
                if (term.textType == 2 && term.isTextFound(cursor, clickString)) {
                    isTerm = true;
                    targetTerm = term;
                    break;
                }
            }
            if (!isTerm) {
                for (TextTermInfo term : terms) {
                    if (term.textType == 1 && term.isTextFound(cursor, clickString)) {
                        isTerm = true;
                        targetTerm = term;
                        break;
                    }
                }
            }
            if (isTerm) {
                listener.onTermClick(ClickerTextView.this, targetTerm, clickString, x, y);
            } else {
                listener.onTextClick(ClickerTextView.this, clickString, x, y);
            }
            // The tap counts as handled whether a term or plain text was reported.
            return true;
        }

    }

    public interface OnTextClickListener {
        public void onTextClick(View view, String content, int x, int y);

        public void onTermClick(View view, TextTermInfo term, String content, int x, int y);
    }

    private void init(Context context) {
        this.context = context;
        this.gestureDetector = new GestureDetector(context, new TermTapListener());
        setClickable(true);
    }

    public void setSpannableText(CharSequence text, List<String> formulaTextList, List<TextTermInfo> formulaInfoList) {
        SpannableString spannableString = new SpannableString(text);
        // Old entries are cleared so offsets from the previous text cannot match taps on the new
        // text.
        terms.clear();

        if (formulaTextList != null) {
            highlightStrings(spannableString, text, formulaTextList);
        }
        if (formulaInfoList != null) {
            highlightTerms(spannableString, text, formulaInfoList);
        }

        setText(spannableString);
    }

    private void highlightStrings(SpannableString spannableString, CharSequence text, List<String> formulaTextList) {
        int mainColor = context.getResources().getColor(R.color.app_main_color);
        for (String formulaText : formulaTextList) {
            // Only the first occurrence of each string is highlighted and made clickable; strings
            // not found in the text are skipped.
            int startIndex = text.toString().indexOf(formulaText, 0);
            if (startIndex >= 0) {
                TextTermInfo formula = new TextTermInfo();
                formula.text = formulaText;
                formula.textType = 1;
                formula.startOffset = startIndex;
                formula.endOffset = formula.startOffset + formulaText.length();
                terms.add(formula);
                ForegroundColorSpan span = new ForegroundColorSpan(mainColor);
                spannableString.setSpan(span, formula.startOffset, formula.endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void highlightTerms(SpannableString spannableString, CharSequence text, List<TextTermInfo> formulaInfoList) {
        int mainColor = context.getResources().getColor(R.color.app_main_color);
        for (TextTermInfo formulaInfo : formulaInfoList) {
            // Only terms with 0 <= start < end <= text length are kept; for example, start 3 and
            // end 3 is dropped and neither colored nor clickable.
            if (formulaInfo.startOffset >= 0 && formulaInfo.startOffset < formulaInfo.endOffset && formulaInfo.endOffset <= text.length()) {
                terms.add(formulaInfo);
                TermColorSpan span = new TermColorSpan(mainColor);
                spannableString.setSpan(span, formulaInfo.startOffset, formulaInfo.endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // All touches go to the gesture detector, and super.onTouchEvent is never called, so the
        // TextView's own touch handling does not run.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(e);
        }
        // Returning true keeps the view receiving the rest of each gesture, which the detector
        // needs in order to recognize the tap on finger-up.
        return true;
    }

}
