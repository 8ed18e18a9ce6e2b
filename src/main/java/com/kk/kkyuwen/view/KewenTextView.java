/*
 * Lays out one lesson (Kewen) as a name on one or two lines, a lesson number, and a column of
 * tappable ClickerTextView lines. setkewenInfo clears the old segments and calls fillContent.
 * fillContent removes the previous lines, collects the dictation words, and splits the body text
 * into title, author and content segments by its "@" and "&" markers. It then turns each segment
 * into a styled line; the segments list carries the pieces from parsing to layout. Taps on the
 * name or on any line open a HanziSimpleDialog for the tapped text, and release dismisses it.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.NoteTextParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KewenTextView extends LinearLayout implements ClickerTextView.OnTextClickListener {
	private static final int TYPE_TITLE = 1;
	private static final int TYPE_AUTHOR = 2;
	private static final int TYPE_CONTENT = 3;

	private ClickerTextView kewenNameView;
	private ClickerTextView kewenName2View;
	private TextView kewenNumberView;
	private LinearLayout lineContainer;

	/**
	 * Parsed pieces of the current body text in reading order; cleared in setkewenInfo, filled by
	 * the add*Segment methods and read by fillContent's layout loop.
	 */
	private List<TextSegment> segments;
	/**
	 * Distinct dictation words of the current lesson, handed to every line's setSpannableText.
	 */
	private List<String> colorChangedTexts;
	ScrollView scrollView;

	private Context context;
	
	private Kewen kewen;

	private Typeface typeface;

	/**
	 * Created on the first tap and reused for later taps.
	 */
	private HanziSimpleDialog wordLookup;

	public KewenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		typeface = FontUtils.getTypeface(this.context, FontUtils.TYPE_HANZI);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.kewen_text_view, this);
		lineContainer = (LinearLayout) findViewById(R.id.kewen_text_zhengwen_line);

		kewenNameView = (ClickerTextView) findViewById(R.id.kewen_text_zhengwen_kewen_name);
		kewenName2View = (ClickerTextView) findViewById(R.id.kewen_text_zhengwen_kewen_name2);
		kewenNumberView = (TextView) findViewById(R.id.kewen_text_zhengwen_kewen_number);
		scrollView = (ScrollView) findViewById(R.id.kewen_text_zhengwen_scrollview);

		kewenNameView.setTypeface(typeface);
		kewenName2View.setTypeface(typeface);
		kewenNumberView.setTypeface(typeface);

		kewenNameView.setOnTextClickListener(this);
		kewenName2View.setOnTextClickListener(this);
		segments = new ArrayList<TextSegment>();
		colorChangedTexts = new ArrayList<String>();

	}

	public void setkewenInfo(Kewen kewen) {
		segments.clear();
		this.kewen = kewen;
		kewen.mKewenNumber = kewen.mKewenNumber;
		fillContent();
	}
	
	private void fillContent() {
		removeExtraLines();
		getColorChangedTexts();

		String name = kewen.mKewenName;
		String name2 = "";
		// Long names are cut in two. For example, a 12-character name keeps its first 7 characters
		// here and moves the other 5 to the second view; names shorter than 8 stay whole.
		if (name.length() >= 15) {
			name2 = name.substring(8);
			name = name.substring(0, 8);
		} else if (name.length() >= 12) {
			name2 = name.substring(7);
			name = name.substring(0, 7);
		} else if (name.length() >= 10) {
			name2 = name.substring(6);
			name = name.substring(0, 6);
		} else if (name.length() >= 8) {
			name2 = name.substring(5);
			name = name.substring(0, 5);
		}
		kewenNameView.setText(name);
		if (TextUtils.isEmpty(name2)) {
			kewenName2View.setVisibility(View.GONE);
		} else {
			kewenName2View.setText(name2);
			kewenName2View.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(kewen.mKewenNumber)) {
			kewenNumberView.setVisibility(View.GONE);
		} else {
			kewenNumberView.setVisibility(View.VISIBLE);
			// Only the first run of digits is shown, so "Lesson 12" becomes "12"; a number with no
			// digits shows empty text.
			kewenNumberView.setText(extractKewenNumber(kewen.mKewenNumber));
		}
		String text = kewen.mKewenText == null ? "" : kewen.mKewenText;
		// Typography 5 stores the body as a JSON array, which extractText flattens into plain
		// lines.
		if (kewen.mTypography == 5) {
			text = extractText(kewen);
		}

		// Each pass adds at most one segment and returns the unconsumed rest. The loop ends on "",
		// which addLastSegment returns (an empty text adds nothing).
		while (!text.equals("")) {
			text = processNextSegment(text);
		}

		Resources resources = context.getResources();

		int normalmargin = resources.getDimensionPixelSize(R.dimen.kewen_text_name_margin_top);
		float mspace = resources.getDimension(R.dimen.kewen_text_zhengwen_hangjianju);
		int color = resources.getColor(R.color.text_gray_333333);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Every segment gets its own fresh LayoutParams: content lines have the margin above and
		// below, titles only above, and author lines none. All lines are centred, and author lines
		// take their text size from a separate dimension.
		for (TextSegment ts : segments) {
			ClickerTextView tv = new ClickerTextView(context);

			float textSize;
			if (ts.type == TYPE_AUTHOR) {
				textSize = resources.getDimension(R.dimen.kewen_text_content_author_text_size);
			} else {
				textSize = resources.getDimension(R.dimen.kewen_text_content_text_size);
			}
			if (ts.type == TYPE_CONTENT) {
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, normalmargin, 0, normalmargin);
				params.gravity = Gravity.CENTER;
			} else if (ts.type == TYPE_TITLE) {
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, normalmargin, 0, 0);
				params.gravity = Gravity.CENTER;
			} else {
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				params.gravity = Gravity.CENTER;
			}
			String lineText = ts.text;
			String replacedLineText;
			// replaceNoteMarkers is applied again until its output stops changing; if a pass
			// yields empty text, the text from the previous pass is kept.
			while (true) {
				replacedLineText = NoteTextParser.replaceNoteMarkers(lineText, null);
				if (TextUtils.isEmpty(replacedLineText) || replacedLineText.equals(lineText)) {
					break;
				}
				lineText = replacedLineText;
			}
			tv.setOnTextClickListener(this);
			tv.setSpannableText(lineText, colorChangedTexts, null);
			tv.setTextColor(color);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setLineSpacing(mspace, 1.2f);
			tv.setTypeface(typeface);
			tv.setLayoutParams(params);
			lineContainer.addView(tv);
		}

		// 处理完成，滑动到第一行
		scrollToTop();
	}

	/**
	 * The runnable is posted to the calling thread's looper, so it runs only after fillContent
	 * returns and all new lines have been added.
	 */
	private void scrollToTop() {
		Handler handler = new Handler();
		handler.post(new ScrollResetRunnable(this));
	}

	/**
	 * Index 0 is never removed, so the container's first child from the layout stays while every
	 * line added by an earlier fillContent goes.
	 */
	private void removeExtraLines() {
		for (int i = lineContainer.getChildCount() - 1; i > 0; i--)
			lineContainer.removeViewAt(i);
	}

	/**
	 * The first visible character decides the segment kind. Otherwise content runs up to the
	 * earlier of the two markers: "abc&Li\n" gives content "abc" and leaves "&Li\n" for the next
	 * pass. With no marker, the whole rest becomes the last segment. Leading blanks are skipped
	 * only for the test; cPos and zPos still point at the marker itself because only blanks
	 * precede it.
	 */
	private String processNextSegment(String text) {
		String firstvisible = firstVisibleChar(text);
		int cPos = text.indexOf("@");
		int zPos = text.indexOf("&");
		if (firstvisible.equals("@")) {
			return addTitleSegment(text, cPos);
		} else if (firstvisible.equals("&")) {
			return addAuthorSegment(text, zPos);
		} else {
			if (cPos < 0 && zPos < 0) {
				return addLastSegment(text);
			} else if (cPos < 0) {
				return addContentSegment(text, zPos);
			} else if (zPos < 0) {
				zPos = cPos;
			} else if (cPos < zPos) {
				zPos = cPos;
			}
			return addContentSegment(text, zPos);
		}
	}

	/**
	 * Checks every character but the last. If none of them is visible, it returns the first
	 * character instead, so "\n@" yields "\n" and the "@" is only reached on the following pass.
	 */
	private String firstVisibleChar(String text) {
		String c;
		int startpos = 0;
		for (startpos = 0; startpos < text.length() - 1; startpos++) {
			c = text.substring(startpos, startpos + 1);
			if (!c.equals("\n") && !c.equals("\r") && c.compareTo("\u3000") != 0
					&& c.compareTo(" ") != 0 && c.compareTo("\uFEFF") != 0 && !TextUtils.isEmpty(c)) {
				break;
			}
		}
		// 没有找到可见字符时取第一个字符
		if (startpos >= text.length() - 1) {
			startpos = 0;
		}
		return text.substring(startpos, startpos + 1);
	}

	private String addContentSegment(String text, int pos) {
		// The marker stays at the head of the returned rest, so the next pass sees it first; blank
		// text before it adds no segment.
		String lastOfContent = text.substring(0, pos);
		String vline;
		if (!isBlankText(lastOfContent)) {
			vline = trimTrailingBlanks(lastOfContent);
			segments.add(new TextSegment(vline, TYPE_CONTENT));
		}
		return text.substring(pos);
	}

	private String addLastSegment(String text) {
		// Trimming all-blank text leaves one blank character, which the blank check then drops;
		// returning "" ends fillContent's loop.
		String vline = trimTrailingBlanks(text);
		if (!isBlankText(vline)) {
			segments.add(new TextSegment(vline, TYPE_CONTENT));
		}
		return "";
	}

	/**
	 * Author text runs from just after "&" up to the next newline (or the end). An empty author
	 * line is dropped.
	 */
	private String addAuthorSegment(String text, int zPos) {
		int vPos = text.indexOf("\n", zPos);
		if (vPos < 0) { text += "\n"; vPos = text.length() - 1; } // the last line has no newline
		// Unlike a title, author text is not trimmed, and an empty one adds nothing.
		String zuozhe = text.substring(zPos + 1, vPos);
		if (!TextUtils.isEmpty(zuozhe)) {
			segments.add(new TextSegment(zuozhe, TYPE_AUTHOR));
		}
		return text.substring(vPos + 1);
	}

	private String addTitleSegment(String text, int cPos) {
		int vPos = text.indexOf("\n", cPos);
		if (vPos < 0) { text += "\n"; vPos = text.length() - 1; } // the last line has no newline
		// A title is trimmed and added even when empty: "@Spring\nBody" adds "Spring" and returns
		// "Body".
		String title = text.substring(cPos + 1, vPos).trim();
		segments.add(new TextSegment(title, TYPE_TITLE));
		return text.substring(vPos + 1);
	}

	/**
	 * One parsed piece of body text with its TYPE_* kind, which picks its text size and margins.
	 */
	private class TextSegment {
		public String text;
		public int type;

		public TextSegment(String text, int type) {
			super();
			this.text = text;
			this.type = type;
		}
	}

	/**
	 * Strips only line breaks and U+FEFF, so leading spaces and U+3000 indentation survive. The
	 * last character is never examined: "\nab" becomes "ab", but "\n\nX" comes back unchanged
	 * because every character before the last is blank.
	 */
	private String trimLeadingBlanks(String trimText) {
		String c;
		int startpos = 0;
		for (startpos = 0; startpos < trimText.length() - 1; startpos++) {
			c = trimText.substring(startpos, startpos + 1);
			if (!c.equals("\n") && !c.equals("\r") && c.compareTo("\uFEFF") != 0) {
				break;
			}
		}
		// 全部为空白时保留原文本
		if (startpos >= trimText.length() - 1) {
			startpos = 0;
		}
		return trimText.substring(startpos);
	}

	private String trimTrailingBlanks(String trimText) {
		// Leading line breaks go first; then trailing breaks, spaces, U+3000 and U+FEFF are cut,
		// so "\r\nline one\r\n" becomes "line one".
		String newString = trimLeadingBlanks(trimText);
		String c;
		int endpos = 0;
		for (endpos = newString.length()-1; endpos >= 0; endpos--) {
			c = newString.substring(endpos, endpos + 1);
			if (!c.equals("\n") && !c.equals("\r") && c.compareTo("\u3000") != 0
					&& c.compareTo(" ") != 0 && c.compareTo("\uFEFF") != 0 && !TextUtils.isEmpty(c)) {
				break;
			}
		}
		// With no visible character, endpos ends at -1, so only the first character is returned.
		if (endpos < 0) {
			endpos = 0;
		}
		return newString.substring(0, endpos + 1);
	}

	private boolean isBlankText(String blankText) {
		String c;
		boolean blank = true;
		int pos = 0;
		// An empty string counts as blank.
		for (pos = 0; pos < blankText.length(); pos++) {
			c = blankText.substring(pos, pos + 1);
			if (!c.equals("\n") && !c.equals("\r") && c.compareTo("\u3000") != 0
					&& c.compareTo(" ") != 0 && c.compareTo("\uFEFF") != 0 && !TextUtils.isEmpty(c)) {
				blank = false;
				break;
			}
		}
		return blank;
	}

	private String extractKewenNumber(String text) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher m = pattern.matcher(text);
		if (m.find()) {
			return m.group(0);
		}
		return "";
	}

	private String extractText(Kewen kewen) {
		String text = kewen.mKewenText;
		if (kewen.mTypography == 5) {
			StringBuilder sb = new StringBuilder();
			try {
				JSONArray arr = new JSONArray(kewen.mKewenText);
				// Each element's "v" phrase becomes one line ending in "\r\n"; empty phrases are
				// skipped.
				for (int i = 0, c = arr.length(); i < c; i++) {
					JSONObject puncObject = arr.getJSONObject(i);
					String phrase = puncObject.getString("v");
					// The value is not used, but an element without "t" throws and abandons the
					// whole conversion.
					puncObject.getString("t");
					if (!TextUtils.isEmpty(phrase)) {
						sb.append(phrase);
						sb.append("\r\n");
					}
				}
				text = sb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				StackTraceElement element = new Throwable().getStackTrace()[0];
				Analytics.onErrorReport(element.getFileName() + ":"
				        + element.getLineNumber(), e.toString());
			}
		}
		return text;
	}

	private void getColorChangedTexts() {
		colorChangedTexts.clear();
		if (kewen != null && kewen.mKewenListWrites != null) {
			for (Dictation write : kewen.mKewenListWrites) {
				// Each word is added once, even if several dictation entries share it.
				if (!colorChangedTexts.contains(write.mWordInfo.mWord))
					colorChangedTexts.add(write.mWordInfo.mWord);
			}
		}
	}

	@Override
	public void onTermClick(View textview, TextTermInfo termInfo, String text, int start, int end) {
	}

	@Override
	public void onTextClick(View textview, String text, int start, int end) {
		if (null == wordLookup) {
			wordLookup = new HanziSimpleDialog(context);
		}
		Word wordInfo = new Word(text);
		wordInfo.setKewenUnitBookInfo(kewen);
		wordLookup.show(wordInfo);
		// Every tap on the name or body is counted under the "text_content_click" event.
		Analytics.onEvent(context, "text_content_click");
	}

	/**
	 * Does nothing if no text was ever tapped, because the dialog is only created on a tap.
	 */
	public void release() {
		if (null != wordLookup) {
			wordLookup.dismiss();
		}
	}
}
