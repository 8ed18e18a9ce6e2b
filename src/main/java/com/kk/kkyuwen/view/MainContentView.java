/*
 * A composite home-screen panel that shows one lesson from a textbook catalog and opens the
 * catalog, lesson detail and poem list screens when its parts are tapped. setKewenData must run
 * before any tap on the header or lesson area, because onClick reads the book, lesson, filtered
 * list and index that it stores. Lesson titles are line-wrapped differently for romanized titles
 * and other titles so they fit the square centre area. A one-time catalog hint is saved through
 * SettingDao and dismissed from either the hint or the header, notifying the item listener.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.BookCatalogActivity;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.activity.KewenPoemListActivity;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainContentView extends LinearLayout implements View.OnClickListener{
	private Context context;
	private LinearLayout centerHeaderView;
	private RelativeLayout centerLine;
	private TextView unitText;
	private TextView kewenText;
	private TextView kewenNameText;
	private TextView studyResultText;
	private TextView startStudyText;
	private TextView catalogPromptText;
	// 提示显示完成的接口，外部使用
	OnShowCompleteListener showCompleteListener;
	// 点击事件的外部回调接口
	private OnItemButtonClickListener itemButtonClickListener;

	/**
	 * Lesson, book, non-null lesson list and its index stored by setKewenData; onClick reads all
	 * of them, so they stay null until setKewenData runs.
	 */
	private Kewen kewen;
	private Book book;
	private ArrayList<Kewen> kewenList;
	private int kewenIndex;

	/**
	 * 监听列表内容被点击
	 */
	public interface OnItemButtonClickListener {
		void onItemButtonClick();
	}
	/**
	 * 设置监听其实就是赋值
	 */
	public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
		itemButtonClickListener = listener;
	}

	/**
	 * 显示回调函数
	 */
	public interface OnShowCompleteListener{
		public void onShowComplete();
	}

	public void setOnShowCompleteListener(OnShowCompleteListener listener) {
		showCompleteListener = listener;
	}

	public MainContentView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MainContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflates with attachToRoot true, so the layout's views become children of this view and
		// the findViewById calls below can find them.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.main_content_view, this, true);
		
		centerHeaderView = (LinearLayout) findViewById(R.id.main_center_header_view);
		centerLine = (RelativeLayout) findViewById(R.id.main_content_center_line);
		unitText = (TextView) findViewById(R.id.main_content_unit);
		kewenText = (TextView) findViewById(R.id.main_content_kewen);
		kewenNameText = (TextView) findViewById(R.id.main_content_kewen_name);
		studyResultText = (TextView) findViewById(R.id.main_content_study_result);
		startStudyText = (TextView) findViewById(R.id.main_content_view_start_study);
		catalogPromptText = (TextView) findViewById(R.id.main_content_catalog_prompt_text);
		
		// 调整中间区域的高宽，是屏幕宽度的60%
		int width = AppUtils.getScreenWidth((Activity) this.context);
		width = width * 60 / 100;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerLine.getLayoutParams();
		// Makes the centre area square at 60% of screen width, for example 1080 px wide gives 1080
		// * 60 / 100 = 648 px for both sides.
		params.height = params.width = width;
		centerLine.setLayoutParams(params);
		
		//添加点击事件
		centerHeaderView.setOnClickListener(this);
		startStudyText.setOnClickListener(this);
		centerLine.setOnClickListener(this);
		catalogPromptText.setOnClickListener(this);
		
		// Queued on the UI thread's message queue, so the runnable runs after this setup finishes.
		centerLine.post(new MainContentRunnable(this));
		findViewById(R.id.poemBtn).setOnClickListener(this);
	}

	/**
	 * currentIndex indexes book.catalog with its null entries included; the index kept for onClick
	 * is remapped in the loop at the end.
	 */
	public void setKewenData(int currentIndex, Book book) {
		boolean showUnitPrompt = SettingDao.isMainUnitPrompt(context);
		if (showUnitPrompt) {
			catalogPromptText.setVisibility(View.VISIBLE);
		} else {
			catalogPromptText.setVisibility(View.GONE);
		}
		
		kewenIndex = currentIndex;
		kewen = book.catalog.get(currentIndex);
		this.book = book;

		String kewenNumber;
		// Whole-number lesson numbers go through the kewen_number_format resource; anything that
		// fails to parse is shown as stored.
		try {
			Integer.parseInt(kewen.mKewenNumber);
			kewenNumber = String.format(getResources().getString(R.string.kewen_number_format), kewen.mKewenNumber);
		} catch (Exception ex) {
			kewenNumber = kewen.mKewenNumber;
		}
		kewenText.setText(kewenNumber);
		// 文章名显示需要处理
		int length = kewen.mKewenName.length();
		if (isPinyinOnly(kewen.mKewenName)) {
			if (length > 8) {
				// 如果文章名只有拼音显示大于8个字符，那么折行显示
				String splitName = wrapKewenName(kewen.mKewenName);
				kewenNameText.setText(splitName);
			} else {
				kewenNameText.setText(kewen.mKewenName);
			}
		} else {
			StringBuilder tempStr = new StringBuilder(kewen.mKewenName);
			// Other titles over six characters break after the fourth, for example a 7-character
			// title shows 4 characters, a newline, then 3.
			if (length > 6) {
				tempStr.insert(4, "\n");
			}
			kewenNameText.setText(tempStr);
		}
		unitText.setText(kewen.mUnitName);
		if (kewen.mStudyTime > 0) { // 记录过学习情况
			studyResultText.setText(R.string.already_study);
			studyResultText.setVisibility(View.VISIBLE);
		} else {
			studyResultText.setText("");
			studyResultText.setVisibility(View.GONE);
		}
		
		// Null catalog entries are dropped and kewenIndex is moved to the current lesson's place
		// in the shorter list, for example catalog [A, null, B, C] with currentIndex 2 gives [A,
		// B, C] and kewenIndex 1.
		kewenList = new ArrayList<Kewen>();
		for (int i = 0; i < this.book.catalog.size(); i++) {
			Kewen item = this.book.catalog.get(i);
			if (item != null) {
				if (i == currentIndex) {
					kewenIndex = kewenList.size();
				}
				kewenList.add(item);
			}
		}
	}
	
	/**
	 * Records each position i whose character is not a letter from the pinyin table but is
	 * followed later by one, i.e. the separators before every syllable but the first. For example
	 * "ni hao ma ya" gives [2, 6, 9], three entries, so the break goes at index 6: "ni hao",
	 * newline, "ma ya". Two entries break at the first separator; any other count keeps the name
	 * unchanged and calls DebugUtils.
	 */
	private String wrapKewenName(String kewenName) {
		int length = kewenName.length();
		List<Integer> listCount = new LinkedList<Integer>();
		for (int i = 0 ; i < length ; i++) {
			String tempStr = kewenName.substring(i, i + 1);
			if (!isPinyinLetter(tempStr)) {
				for (int j = i+1; j < length ; j++) {
					String tempStr2 = kewenName.substring(j, j + 1);
					if (isPinyinLetter(tempStr2)) {
						listCount.add(i);
						break;
					}
				}
			}
		}
		
		// 文章名只有两个字的时候
		if (listCount.size() == 2) { 
			kewenName = insertLineBreak(kewenName, listCount, 0);
		} else if (listCount.size() == 3 || listCount.size() == 4) { // 文章名大于两个字，
			kewenName = insertLineBreak(kewenName, listCount, 1);
		} else {
			DebugUtils.throwIfDebuggableWithMessage(" listCount.size():" + listCount.size());
		}
		return kewenName;
	}

	/**
	 * Keeps everything before the chosen separator, adds a newline, then appends from the first
	 * table letter after the separator to the end; the scan stops before the last character.
	 */
	private String insertLineBreak(String name, List<Integer> listCount, int poistion) {
		int length = name.length();
		// 获取第一个汉字
		String returnText = name.substring(0, listCount.get(poistion)) + "\n";
		for (int k = listCount.get(poistion) + 1; k < length - 1; k++) {
			String tempStr2 = name.substring(k, k + 1);
			if (isPinyinLetter(tempStr2)) {
				returnText += name.substring(k, length); // 获取第二个汉字的字
				break;
			}
		}
		return returnText;
	}
	
	private static boolean isPinyinLetter(String s) {
		String ch = "a\u0101\u00e1\u01ce\u00e0o\u014d\u00f3\u01d2\u00f2e\u0113\u011b\u00e8\u00e9i\u012b\u00ed\u01d0\u00ecu\u016b\u00fa\u01d4\u00f9\u00fc\u01d6\u01d8\u01da\u01dcbpm\u1e3ffdtln\u0144\u0148\u01f9gkhjqxzcsryw";
		// contains on the whole table, so s is expected to be one character long.
		if (ch.contains(s)) {
			return true;
		}
		return false;
	}

	//判断文章名是否只有拼音
	private boolean isPinyinOnly(String kewenName) {
		char[] chars = kewenName.toCharArray();
		String pinyin = "a\u0101\u00e1\u01ce\u00e0o\u014d\u00f3\u01d2\u00f2e\u0113\u011b\u00e8\u00e9i\u012b\u00ed\u01d0\u00ecu\u016b\u00fa\u01d4\u00f9\u00fc\u01d6\u01d8\u01da\u01dcbpm\u1e3ffdtln\u0144\u0148\u01f9gkhjqxzcsryw";
		// Three fixed code points are skipped; every other character must appear in the table or
		// the title does not count as romanized only.
		for (int i = 0; i < chars.length; i++) {
			String unicode = "" + chars[i];
			char result = Character.toChars(12288)[0];
			char result1 = Character.toChars(32)[0];
			char result2 = Character.toChars(65279)[0];
			if ((unicode.compareTo(result + "") != 0) && (unicode.compareTo(result1 + "") != 0)
					&& (unicode.compareTo(result2 + "") != 0)) {
				if (!pinyin.contains(chars[i] + "")) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// Header tap opens the catalog with the filtered list and current lesson; if the hint is
		// still showing, it is turned off in settings, hidden, and the listener told.
		if (view.equals(centerHeaderView)) {
			Intent intent = new Intent(context, BookCatalogActivity.class);
			intent.putParcelableArrayListExtra("book_catalog", kewenList);
			intent.putExtra("book_name", AppUtils.getBookName(context, book));
			intent.putExtra("kewen_info", kewen);
			intent.putExtra("param_press_id", book.pressId);
			intent.putExtra("param_grade_id", book.gradeId);
			context.startActivity(intent);
			if (catalogPromptText.getVisibility() == View.VISIBLE) {
				SettingDao.setMainUnitPrompt(context, false);
				catalogPromptText.setVisibility(View.GONE);
				// 引导说明显示一次
				if (itemButtonClickListener != null) {
					itemButtonClickListener.onItemButtonClick();
				}
			}
			Analytics.onEvent(context, "main_list_click");
		} else if (view.equals(startStudyText) || view.equals(centerLine)) {
			Intent intent = new Intent(context, KewenInfoActivity.class);
			intent.putExtra("param_grade_id", book.gradeId);
			intent.putExtra("param_press_id", book.pressId);
			intent.putParcelableArrayListExtra("kewen_list", kewenList);
			intent.putExtra("kewen_list_index", kewenIndex);
			context.startActivity(intent);
			if (view.equals(startStudyText)) {
				Analytics.onEvent(context, "main_start_click");
			} else if (view.equals(centerLine)){
				Analytics.onEvent(context, "main_kewen_name_click");
			}
		} else if (view.equals(catalogPromptText)) {
			SettingDao.setMainUnitPrompt(context, false);
			catalogPromptText.setVisibility(View.GONE);
			// 引导说明显示一次
			if (itemButtonClickListener != null) {
				itemButtonClickListener.onItemButtonClick();
			}
		}else if(view.getId()==R.id.poemBtn){
			context.startActivity(new Intent(context, KewenPoemListActivity.class));
		}
	}
}
