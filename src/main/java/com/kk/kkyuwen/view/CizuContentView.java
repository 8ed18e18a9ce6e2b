/*
 * Builds a list of word groups. For each group it adds a gray strip, a title line, rows of word
 * buttons and a trailing divider to one inner LinearLayout inflated from cizu_content.
 * populateCiyu clears that container and drives the flow. limitList cuts each group to
 * ciLimitCount words, groupIntoRows packs the words into rows of 4, 3, 2 or 1 by length, and
 * addButtonRows turns the rows into equally weighted buttons. A tap on a word button reaches this
 * view's onClick, which hands it to the listener set through setOnButtonClickListener; the
 * button's tag carries the word text.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class CizuContentView extends LinearLayout implements View.OnClickListener {
	/**
	 * 一行1,2,个词语时，词语的字数限制
	 */
	private static final int WORD_LIMIT_8 = 8;

	/**
	 * 一行3个词语时，词语的字数限制
	 */
	private static final int WORD_LIMIT_5 = 5;

	/**
	 * 一行4个词语时，词语的字数限制
	 */
	private static final int MIN_ROW_SIZE = 3;

	/**
	 * 四个词语在一行，按钮数量
	 */
	private static final int ROW_SIZE_4 = 4;

	/**
	 * 3个词语在一行，按钮数量
	 */
	private static final int ROW_SIZE_3 = 3;

	/**
	 * 2个词语在一行，按钮数量
	 */
	private static final int ROW_SIZE_2 = 2;

	/**
	 * 1个词语在一行，按钮数量
	 */
	private static final int ROW_SIZE_1 = 1;

	private Context context;
	private Resources resources;
	private LinearLayout linear_content;
	/**
	 * Only the AttributeSet constructor sets this; with the one-argument constructor it stays null
	 * when titles are styled.
	 */
	private Typeface typeface;
	private OnClickListener cizuButtonListener;

	/**
	 * 每类词语个数限制
	 */
	private int ciLimitCount;

	/**
	 * 每类词语默认显示个数上限
	 */
	public static final int DEFAULT_CI_LIMIT = 10;

	public CizuContentView(Context context) {
		super(context);
		resources = this.getResources();
		this.context = context;
		ciLimitCount = DEFAULT_CI_LIMIT;
		initView();
	}

	public CizuContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = this.getResources();
		this.context = context;
		ciLimitCount = DEFAULT_CI_LIMIT;
		typeface = FontUtils.getTypeface(this.context, FontUtils.TYPE_PINYIN);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cizu_content, this, true);
		linear_content = (LinearLayout) findViewById(R.id.linear_content);

	}

	/**
	 * Takes effect at the next populateCiyu, because limitList reads it while the rows are built.
	 */
	public void setCiLimitCount(int ciLimitCount) {
		this.ciLimitCount = ciLimitCount;
	}

	public void setOnButtonClickListener(OnClickListener cizuButtonListener) {
		this.cizuButtonListener = cizuButtonListener;
	}

	/**
	 * Replaces everything added earlier. totalCount is used only for the last group's divider:
	 * that divider never gets a background, and it receives the top margin only when totalCount is
	 * 10 or less.
	 */
	public void populateCiyu(List<CiyuItem> ciyuList, int totalCount) {
		float headTextSize = resources
				.getDimension(R.dimen.detail_ciyu_header_text_size);
		int headTextColor = context.getResources().getColor(
				R.color.app_main_color);
		int margin = resources.getDimensionPixelSize(R.dimen.margin);
		int headersrlHeight = resources
				.getDimensionPixelSize(R.dimen.word_detail_ciyu_pinyintitle_height);
		LinearLayout.LayoutParams headersrlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, headersrlHeight);
		headersrlp.setMargins(margin, 0, 0, 0);

		LinearLayout.LayoutParams iamgelp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iamgelp.setMargins(0, resources.getDimensionPixelSize(R.dimen.margin),
				0, 0);

		// Clearing first means repeated calls replace the content instead of stacking it.
		linear_content.removeAllViews();

		int size = ciyuList.size();
		for (int i = 0; i < size; i++) {
			// This strip is added without layout parameters, so the container's defaults apply to
			// it.
			ImageView imgTop = new ImageView(context);
			imgTop.setBackgroundResource(R.color.gray_f6f6f6);
			linear_content.addView(imgTop);

			TextView textView = new TextView(context);
			// The same LayoutParams object is shared by every title line.
			textView.setLayoutParams(headersrlp);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headTextSize);
			textView.setTextColor(headTextColor);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			String title = ciyuList.get(i).title;
			textView.setText(title);
			textView.setTypeface(typeface);
			linear_content.addView(textView);

			// The rows are appended right after this title and before the divider, which keeps
			// each group's parts in reading order.
			addButtonRows(groupIntoRows(limitList(ciyuList.get(i).words)));
			ImageView img_3 = new ImageView(context);
			if (i < size - 1) {
				img_3.setLayoutParams(iamgelp);
				img_3.setBackgroundResource(R.drawable.gray_line_dot);
			} else {
				if(totalCount<=10){
					img_3.setLayoutParams(iamgelp);	
				}
			}
			linear_content.addView(img_3);
		}

	}

	/**
	 * Returns the same list unchanged when it has ciLimitCount words or fewer. Otherwise it
	 * returns a new list of the first ciLimitCount words; for example, 14 words with a limit of 10
	 * keep the first 10.
	 */
	private List<String> limitList(List<String> list) {

		if (list.size() > ciLimitCount) {
			List<String> listLimit = new ArrayList<String>(ciLimitCount);
			for (int i = 0; i < ciLimitCount; i++) {
				listLimit.add(list.get(i));
			}
			return listLimit;

		}
		return list;

	}

	/**
	 * Looks ahead at up to four words and pads missing positions with "" (length 0), so a missing
	 * word never prevents a wider row. A row holds four words when all four are 3 chars or
	 * shorter, three when the first three are at most 5, two when the first two are at most 8, and
	 * otherwise one. Example: for 春天, 花开, 鸟语花香 and 风, 鸟语花香 has 4 chars, so a three-word row is
	 * built; then 风 alone forms a four-slot row with three empty slots.
	 */
	private List<ButtonRow> groupIntoRows(final List<String> ciyuList) {
		final List<ButtonRow> rows = new ArrayList<ButtonRow>();
		final int size = ciyuList.size();
		int i = 0;
		while (i < size) {
			final String ciyuText = ciyuList.get(i);
			final String ciyuText2 = i + 1 < size ? ciyuList.get(i + 1) : "";
			final String ciyuText3 = i + 2 < size ? ciyuList.get(i + 2) : "";
			final String ciyuText4 = i + 3 < size ? ciyuList.get(i + 3) : "";

			final int l1 = ciyuText.length();
			final int l2 = ciyuText2.length();
			final int l3 = ciyuText3.length();
			final int l4 = ciyuText4.length();

			// The fourth word is checked only in this branch; narrower rows leave it for the next
			// pass.
			if (!(l1 > MIN_ROW_SIZE || l2 > MIN_ROW_SIZE
					|| l3 > MIN_ROW_SIZE || l4 > MIN_ROW_SIZE)) {
				// 如果没有超过3个字，则每行显示四个
				final ButtonRow br = new ButtonRow();
				br.count = ROW_SIZE_4;
				br.texts = new String[ROW_SIZE_4];
				br.texts[0] = ciyuText;
				br.texts[1] = ciyuText2;
				br.texts[2] = ciyuText3;
				br.texts[3] = ciyuText4;
				rows.add(br);
				i += 4;
			} else if (!(l1 > WORD_LIMIT_5 || l2 > WORD_LIMIT_5 || l3 > WORD_LIMIT_5)) {
				// 如果没有超过5个字符，则每行显示三个
				final ButtonRow br = new ButtonRow();
				br.count = ROW_SIZE_3;
				br.texts = new String[ROW_SIZE_3];
				br.texts[0] = ciyuText;
				br.texts[1] = ciyuText2;
				br.texts[2] = ciyuText3;
				rows.add(br);
				i += 3;
			} else if (!(l1 > WORD_LIMIT_8 || l2 > WORD_LIMIT_8)) {
				// 如果没有超过8个字符，则每行显示2个
				final ButtonRow br = new ButtonRow();
				br.count = ROW_SIZE_2;
				br.texts = new String[ROW_SIZE_2];
				br.texts[0] = ciyuText;
				br.texts[1] = ciyuText2;
				rows.add(br);
				i += ROW_SIZE_2;
			} else {
				// 其他情况每行显示1个
				final ButtonRow br = new ButtonRow();
				br.count = 1;
				br.texts = new String[1];
				br.texts[0] = ciyuText;
				rows.add(br);
				i++;
			}
		}
		return rows;
	}

	/**
	 * Each row is a horizontal LinearLayout of fixed button height. Every button has width 0 and
	 * weight 1, so the buttons in a row share its width equally.
	 */
	private void addButtonRows(List<ButtonRow> rows) {
		float ciyuTextSize = resources.getDimension(R.dimen.text_size_14sp);
		int ciyuTextColor = resources.getColor(R.color.text_gray_333333);
		final int buttonHeight = resources
				.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_cizu_button_height);

		final int buttonMarginLeft = resources
				.getDimensionPixelSize(R.dimen.dimens_ciyu_list_button_margin);
		final int buttonMarginRight = resources
				.getDimensionPixelSize(R.dimen.dimens_ciyu_list_button_margin);
		final int buttonPaddingLeft = resources
				.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
		final int buttonPaddingRight = resources
				.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
		final int marginTop = resources.getDimensionPixelSize(R.dimen.margin);
		final LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, buttonHeight);
		rowlp.setMargins(buttonPaddingLeft, marginTop, buttonPaddingRight,
				marginTop);

		final LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		btnlp.setMargins(buttonMarginLeft, 0, buttonMarginRight, 0);

		for (ButtonRow row : rows) {
			final LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setLayoutParams(rowlp);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < row.count; i++) {
				final String ciyuText = row.texts[i];
				Button button = new Button(context);
				button.setLayoutParams(btnlp);
				// An empty slot still adds a button, with no background and no listener, so the
				// real buttons keep the same width as in a full row.
				if (!TextUtils.isEmpty(ciyuText)) {
					// The tag holds the word so the outside listener can read it from the clicked
					// view.
					button.setTag(ciyuText);
					button.setText(ciyuText);
					button.setTextColor(ciyuTextColor);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ciyuTextSize);
					button.setBackgroundResource(R.drawable.ciyu_button_selector);
					button.setOnClickListener(this);
				} else {
					button.setBackgroundDrawable(null);
				}
				button.setGravity(Gravity.CENTER);
				rowLayout.addView(button);
			}
			linear_content.addView(rowLayout);
		}
	}

	/**
	 * In every row built by groupIntoRows, count equals texts.length.
	 */
	private class ButtonRow {
		public int count;
		public String[] texts;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	@Override
	public void onClick(View v) {
		// 由外部决定响应点击事件回调
		if (null != cizuButtonListener) {
			cizuButtonListener.onClick(v);
		}
	}

	/**
	 * One group: title becomes the header line and words become the buttons. populateCiyu calls
	 * size() on words, so words must not be null.
	 */
	public static class CiyuItem {
		public String title;
		public List<String> words;
	}
}
