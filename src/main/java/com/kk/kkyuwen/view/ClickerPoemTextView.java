/*
 * Displays text with optional highlighting and reports single taps. setHighlightedText stores
 * keywords and term ranges and sets the text. applyDefaultHighlight and applySelectedHighlight
 * then rebuild the text as a SpannableString with those highlights plus a background colour across
 * the whole text. Both do nothing unless setTextBgColorAble(true) was called. Touches go only to a
 * GestureDetector; on a single tap with line clicks enabled, the selected background is applied
 * and the OnPoemClickListener receives this view and the PoemInfo set earlier.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.PoemInfo;
import com.kk.kkyuwen.entity.TextTermInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以处理点击事件显示文本的控件
 */
public class ClickerPoemTextView extends TextView {
	private static final String TAG = "ClickerPoemTextView";
	private OnPoemClickListener poemClickListener;
	private Context context;
	private boolean bgHighlightEnabled;
	private boolean lineClickEnabled;
	private List<String> keywords;
	private List<TextTermInfo> terms;
	private PoemInfo poemInfo;
	private int defaultBackgroundColor;
	private int selectedBackgroundColor;

	private GestureDetector gestureDetector;

	/**
	 * Every highlight pass appends the matched keywords and in-range terms. The list is not
	 * cleared here, so repeated passes add duplicate entries.
	 */
	private ArrayList<TextTermInfo> termInfos = new ArrayList<TextTermInfo>();

	public ClickerPoemTextView(Context context) {
		super(context);
		init(context);
	}

	public ClickerPoemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClickerPoemTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		defaultBackgroundColor = this.context.getResources().getColor(R.color.blue_e8f6fd);
		selectedBackgroundColor = this.context.getResources().getColor(R.color.blue_9cdeff);
		gestureDetector = new GestureDetector(context, new TapGestureListener());
		// 设置该控件可以接受点击事件
		setClickable(true);
	}

	/**
	 * 设置是否开启行背景高亮
	 */
	public void setTextBgColorAble(boolean flag) {
		bgHighlightEnabled = flag;
	}

	/**
	 * 设置显示文本是否可以点击
	 * 
	 * @param flag
	 *            true 可点击，false 不可点击
	 */
	public void setTextLineClickAble(boolean flag) {
		lineClickEnabled = flag;
	}

	public void setPoemInfo(PoemInfo poemInfo) {
		this.poemInfo = poemInfo;
	}

	/**
	 * 点击控件响应监听
	 */
	public void setOnPoemClickListener(OnPoemClickListener listener) {
		this.poemClickListener = listener;
	}

	/**
	 * 文本点击监听
	 */
	public interface OnPoemClickListener {
		void onPoemClick(ClickerPoemTextView clickView, PoemInfo poemInfo);
	}

	public void setHighlightedText(CharSequence content, List<String> relateInfo,
			List<TextTermInfo> terms) {
		this.keywords = relateInfo;
		this.terms = terms;
		// The text is set before highlighting because the apply methods read it back with getText.
		setText(content);
		applyDefaultHighlight();
	}

	private void highlightKeywords(SpannableString spannableString, CharSequence content,
			List<String> keywords) {

		int highlightColor = context.getResources().getColor(R.color.app_main_color);
		String contentStr = content.toString();
		// Only the first occurrence of each keyword is coloured, and keywords that are not found
		// are skipped. For example, 明月 in 床前明月光 is found at 2, giving offsets 2 to 4.
		for (String kw : keywords) {
			int pos = contentStr.indexOf(kw, 0);
			if (pos >= 0) {
				// 记录为TextTermInfo
				TextTermInfo termInfo = new TextTermInfo();
				termInfo.text = kw;
				termInfo.textType = 1;
				termInfo.startOffset = pos;
				termInfo.endOffset = kw.length() + pos;

				termInfos.add(termInfo);
				spannableString.setSpan(new ForegroundColorSpan(highlightColor),
						termInfo.startOffset, termInfo.endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private void highlightTerms(SpannableString spannableString, CharSequence content,
			List<TextTermInfo> terms) {
		int highlightColor = context.getResources().getColor(R.color.app_main_color);
		for (TextTermInfo termInfo : terms) {
			// A term needs 0 <= start < end <= length to be used; for example, start 3 and end 3
			// is empty and is skipped.
			if (termInfo.startOffset < 0 || termInfo.startOffset >= termInfo.endOffset
					|| termInfo.endOffset > content.length()) {
				// 越界了
				continue;
			}
			termInfos.add(termInfo);
			TermColorSpan tsp = new TermColorSpan(highlightColor);
			spannableString.setSpan(tsp, termInfo.startOffset, termInfo.endOffset,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public void applyDefaultHighlight() {
		if (!bgHighlightEnabled) {
			return;
		}
		// Builds from the plain string and drops any earlier spans, so the default and selected
		// passes replace each other instead of stacking.
		CharSequence content = getText();
		String contentStr = content.toString();
		SpannableString ss = new SpannableString(contentStr);
		if (keywords != null) {
			highlightKeywords(ss, content, keywords);
		}
		if (terms != null) {
			highlightTerms(ss, content, terms);
		}
		BackgroundColorSpan bcs = new BackgroundColorSpan(defaultBackgroundColor);
		ss.setSpan(bcs, 0, contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(ss);
	}

	public void applySelectedHighlight() {
		if (!bgHighlightEnabled) {
			return;
		}
		CharSequence content = getText();
		String contentStr = content.toString();
		SpannableString ss = new SpannableString(contentStr);
		if (keywords != null) {
			highlightKeywords(ss, content, keywords);
		}
		if (terms != null) {
			highlightTerms(ss, content, terms);
		}
		BackgroundColorSpan bcs = new BackgroundColorSpan(selectedBackgroundColor);
		ss.setSpan(bcs, 0, contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(ss);
	}

	/**
	 * 触摸事件交给手势检测器处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true without calling super means TextView's own touch handling never runs;
		// every event goes only to the detector.
		return true;
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (lineClickEnabled) {
				// The selected background stays after the tap; this class never switches back to
				// the default on its own.
				applySelectedHighlight();
				if (poemClickListener != null) {
					poemClickListener.onPoemClick(ClickerPoemTextView.this, poemInfo);
				}
			}
			return super.onSingleTapUp(e);
		}
	}

}
