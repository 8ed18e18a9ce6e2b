/*
 * Lays out the characters of a Word as rows of tappable grid cells, with as many cells per row as
 * fit the view's width. setShowContent stores the word and posts ContentLayoutRunnable, which
 * appends the rows as children once the view has a width. Tapping a cell opens
 * DetailSlidingActivity for that single character and carries the stored word's unit and book
 * information.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;

import java.util.ArrayList;

/**
 * 词组详细页面的头部显示
 * 
 */
public class CizuHeaderView extends LinearLayout {

    private Context context;
    private Word word;
    /**
     * One runnable instance is reused by every setShowContent call.
     */
    private ContentLayoutRunnable layoutRunnable;

    public CizuHeaderView(Context context) {
        super(context);
        this.context = context;
        layoutRunnable = new ContentLayoutRunnable();
    }

    public CizuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutRunnable = new ContentLayoutRunnable();
    }

    /**
     * 显示词组的相关内容
     * 
     * @param word
     *            要显示的词组数据
     */
    public void setShowContent(Word word) {
        // A null word or empty text is ignored, and the previous word is kept.
        if (null != word && !TextUtils.isEmpty(word.mWord)) {
            this.word = word;
            // Posting lets the layout run after the view is measured. Calling again before
            // clearContent appends another copy of the rows.
            post(layoutRunnable);
        }
    }

    /**
     * 清空词组内容，以便以后重新加载内容
     */
    public void clearContent() {
        // Only the rows are removed; the stored word stays until the next setShowContent.
        removeAllViews();
    }

    private class ContentLayoutRunnable implements Runnable {

        @Override
        public void run() {
            final Resources resources = getResources();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            final int pw = getWidth();
            // If the view has no width yet, nothing is added and the runnable is not posted again,
            // so the header stays empty.
            if (pw == 0) {
                return;
            }
            final int margin = resources.getDimensionPixelSize(R.dimen.margin);
            final int unitWidth = resources.getDrawable(R.drawable.detail_word_small_bg)
                    .getMinimumWidth();
            // Cells per row come from the width minus a margin on each side, divided by the
            // minimum width of the cell background. Example: 720 px width, a margin of 20 and a
            // unit of 100 give 680/100 = 6 cells, so an 8-character word makes rows of 6 and 2.
            final int wordsinCell = (pw - margin * 2) / unitWidth;
            final int totalWordCount = word.mWord.length();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int wordIndex = 0;
            while (wordIndex < totalWordCount) {
                final LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(lp);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // 当前行中的第几个字
                int index = 0;
                while (index < wordsinCell) {
                    final String ap = String.valueOf(word.mWord.charAt(wordIndex));
                    View view = inflater.inflate(R.layout.cizu_head_txt, null, false);
                    final TianZiView tv = (TianZiView) view.findViewById(R.id.text_content);
                    tv.setHanziText(ap);
                    // wordIndex equals index only in the first row. The very first cell gets
                    // detail_word_small_bg, the first cell of each later row gets bg_1, the rest
                    // of the first row gets bg_2, and all other cells get bg_3.
                    if (index == 0) {
                        if (wordIndex == index) {
                            tv.setBackgroundResource(R.drawable.detail_word_small_bg_selector);
                        } else {
                            tv.setBackgroundResource(R.drawable.detail_word_small_bg_1_selector);
                        }
                    } else {
                        if (wordIndex == index) {
                            tv.setBackgroundResource(R.drawable.detail_word_small_bg_2_selector);
                        } else {
                            tv.setBackgroundResource(R.drawable.detail_word_small_bg_3_selector);
                        }
                    }

                    tv.setOnClickListener(new WordClickListener());
                    tv.setTag(word.mWord.substring(wordIndex, (wordIndex + 1)));
                    linearLayout.addView(view);
                    wordIndex++;
                    // Leaves the row as soon as the last character is placed, so the final row may
                    // be short.
                    if (wordIndex >= word.mWord.length()) {
                        break;
                    }
                    index++;
                }
                addView(linearLayout);
            }
        }

    }

    private class WordClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the one-character string set during layout.
            String tag = (String) v.getTag();
            Intent intent = new Intent(context, DetailSlidingActivity.class);
            ArrayList<Dictation> list = new ArrayList<Dictation>();
            // The list holds one entry, and index 0 points at it; the two flags are passed as
            // fixed values.
            list.add(buildDictation(tag, word));
            intent.putParcelableArrayListExtra("list", list);
            intent.putExtra("index", 0);
            intent.putExtra("param_is_dictation", false);
            intent.putExtra("param_is_shield_favorite", true);
            context.startActivity(intent);
        }

        private Dictation buildDictation(String wordString, Word mWord) {
            Dictation dictation = new Dictation();
            dictation.mWordInfo = new Word();
            // setKewenUnitBookInfo receives the whole word before mWord is replaced by the tapped
            // character.
            dictation.mWordInfo.setKewenUnitBookInfo(mWord);
            dictation.mWordInfo.mWord = wordString;
            return dictation;
        }
    }

}
