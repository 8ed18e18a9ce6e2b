package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kk.kkyuwen.entity.TextTermInfo;

import java.util.ArrayList;

/**
 * A line of lesson text whose taps become terms: a plain character is a one-character dictionary
 * term, a highlighted word or note term is offered together with the tapped character in a
 * SelectCiyuPopwindow. The chosen term goes to the listener.
 */
public class TermTextView extends ClickerTextView implements ClickerTextView.OnTextClickListener {

    /** The popup's listener under this view's name: one method for both. */
    public interface OnTermSelectedListener extends SelectCiyuPopwindow.OnTermSelectedListener {
    }

    private SelectCiyuPopwindow.OnTermSelectedListener termListener;
    private SelectCiyuPopwindow popup;

    public TermTextView(Context context) {
        super(context);
    }

    public TermTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTermSelectedListener(SelectCiyuPopwindow.OnTermSelectedListener listener) {
        termListener = listener;
        setOnTextClickListener(this);
    }

    @Override
    public void onTextClick(View view, String content, int x, int y) {
        termListener.onTermSelected(charTerm(content));
    }

    @Override
    public void onTermClick(View view, TextTermInfo term, String content, int x, int y) {
        if (term.text.equals(content)) {
            termListener.onTermSelected(term);
            return;
        }
        ArrayList<TextTermInfo> list = new ArrayList<TextTermInfo>(2);
        list.add(term);
        list.add(charTerm(content));
        if (popup == null) {
            popup = new SelectCiyuPopwindow(getContext(), this);
            popup.setOnTermSelectedListener(termListener);
        }
        popup.setTerms(list);
        int[] location = new int[2];
        getLocationOnScreen(location);
        popup.show(location[0] + x, location[1] + y + getLineHeight());
    }

    private static TextTermInfo charTerm(String content) {
        TextTermInfo info = new TextTermInfo();
        info.text = content;
        info.textType = TextTermInfo.TEXT_TYPE_NEWWORD;
        return info;
    }
}
