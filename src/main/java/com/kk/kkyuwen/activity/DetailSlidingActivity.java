/*
 * Shows one swipeable detail page for each entry of a word list passed in the launching intent,
 * starting at a given index. The pager adapter draws pages from a pool of five DetailBaseView
 * slots chosen by position modulo five. It swaps a slot's view for a single-character view or a
 * multi-character word view as the entry needs. currentPosition, updated on each page selection,
 * tells onResume and onFontSizeSelected which pooled views to refresh. The header gets a WordEntry
 * for the page on show, and touch listeners show toasts at either end of the list and dismiss a
 * one-time swipe hint.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.book.FavoriteData.WordEntry;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.view.DetailBaseView;
import com.kk.kkyuwen.view.DetailCizuView;
import com.kk.kkyuwen.view.DetailHanziView;
import com.kk.kkyuwen.view.HeaderView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DetailSlidingActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, HeaderView.HeaderButtonListener {
	
	/**
	 * Five slots are more than the three pages a ViewPager keeps alive with its default offscreen
	 * limit of one, so neighbouring positions get different slots; positions 4, 5 and 6, for
	 * example, use slots 4, 0 and 1.
	 */
	private static final int PAGE_CACHE_SIZE = 5;
	
	private ViewPager viewPager;
	private HeaderView headerView;
	private Button firstPromptButton;
	
	private List<DetailBaseView> pageViews;
	
	
	//滑动显示详情页面所需的intent字段key
	public static final String EXTRA_LIST = "list";
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_IS_DICTATION = "param_is_dictation";

	
	public static final String EXTRA_DISTINGUISH = "distinguish";
	public static final String EXTRA_UNIT_NAME = "unit_name";
	public static final String EXTRA_IS_SHIELD_FAVORITE = "param_is_shield_favorite";
	
	
	public static final int  DEFAULT_MODE = 1;
	public static final String EXTRA_INDEX_ALT = "index";
	public static final String EXTRA_WORDS = "words";
	

	private int currentMode;
	
	private ArrayList<Dictation> words;
	private int currentPosition;
	private int startIndex;
	private boolean isDictation;
	private boolean shieldFavorite;
	
	private boolean distinguish;
	private String unitName;
	
	/**
	 * Drag distance that counts as a swipe for the end-of-list toasts: one twentieth of the screen
	 * width, e.g. 54 on a 1080-pixel-wide screen.
	 */
	private float swipeThreshold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.detail_sliding);
		
		words = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
		startIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
		isDictation = getIntent().getBooleanExtra(EXTRA_IS_DICTATION, false);
		shieldFavorite = getIntent().getBooleanExtra(EXTRA_IS_SHIELD_FAVORITE, false);
		distinguish = getIntent().getBooleanExtra(EXTRA_DISTINGUISH, true);
		unitName = getIntent().getStringExtra(EXTRA_UNIT_NAME);

		
		// A missing or empty list, or a start index past its end, leaves nothing to show, so the
		// activity finishes before any view setup and calls throwIfDebuggable.
		if (words == null || words.size() == 0 || startIndex >= words.size()) {
			finish();
			DebugUtils.throwIfDebuggable();
			return ;
		}

		viewPager = (ViewPager) findViewById(R.id.detail_sliding_viewpager_id);
		headerView = (HeaderView) findViewById(R.id.detail_sliding_header_id);
		firstPromptButton = (Button) findViewById(R.id.detail_sliding_first_prompt_tv_id);
		
		pageViews = new LinkedList<DetailBaseView>();

		swipeThreshold = AppUtils.getScreenWidth(this) / 20;

		// Fills the pool with base views; instantiateItem replaces a slot's view whenever its view
		// id does not match the entry's type.
		for (int i = 0; i < PAGE_CACHE_SIZE; i++) {
			DetailBaseView dv = new DetailBaseView(this);
			pageViews.add(dv);
		}
		
		viewPager.setAdapter(new WordPagerAdapter());
		viewPager.setOnTouchListener(new PageTouchListener());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		

  	  	// This text size is compared again in onResume, so a size changed while this screen was
  	  	// hidden is applied on return.
  	  	currentMode = SettingDao.getTextSize(this);
		headerView.setTitleText(R.string.detail);
		headerView.setOnHeaderButtonClickListener(this);
		headerView.hideCollectionButtons(shieldFavorite);
		
		firstPromptButton.setOnClickListener(this);
		firstPromptButton.setOnTouchListener(this); // 为消除滑动显示
		
		// currentPosition is set here directly, so onResume finds the start page's slot without
		// waiting for a page-change callback.
		currentPosition = startIndex;
		viewPager.setCurrentItem(startIndex);
		
		// The swipe hint is considered only for dictation lists of more than one entry, and it is
		// shown only while the stored setting allows it.
		if(isDictation && words !=null && words.size() > 1) {
			if (SettingDao.isDetailSliding(this)) {
				firstPromptButton.setVisibility(View.VISIBLE);
			} else {
				firstPromptButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (words == null || words.size() == 0 || startIndex >= words.size()) {
			finish();
			DebugUtils.throwIfDebuggable();
			return ;
		}

		// The header entry is tagged with project 4 for a single character or 1 for a longer word.
		// An empty word keeps 0 and triggers the debug check. A missing unit name is filled from
		// the intent's unit name.
		int index = currentPosition % PAGE_CACHE_SIZE;
		DetailBaseView detailView = pageViews.get(index);
		detailView.release();
		
		int newMode = SettingDao.getTextSize(this);
		if(currentMode != newMode) onFontSizeSelected(newMode);
		
		Word word = words.get(currentPosition).mWordInfo;
		if(word.mUnitName == null || word.mUnitName.isEmpty()){
			word.mUnitName = unitName;
		}
		int project = 0;
		if(word.mWord.length() == 1){
			project = 4;
		} else if(word.mWord.length() > 1){
			project = 1;
		} else {
			DebugUtils.throwIfDebuggable();
		}
		WordEntry wordEntry = new WordEntry(word,project,System.currentTimeMillis());
		headerView.setWordInfo(wordEntry);
				
		Analytics.onEvent(this, "character_resume");
	}

	/**
	 * Applies the mode to the current page and to whichever neighbours exist, since the pager
	 * already holds those pages; at position 0 of three words, for example, only slots 0 and 1 are
	 * updated.
	 */
	@Override
	public void onFontSizeSelected(int mode) {
		currentMode = mode;
		int index = currentPosition % PAGE_CACHE_SIZE;
		DetailBaseView current = pageViews.get(index);
		current.setPosition(mode);
		current.release();
		
		if(currentPosition > 0){
			int indexNext = (currentPosition - 1) % PAGE_CACHE_SIZE;
			DetailBaseView next = pageViews.get(indexNext);
			next.setPosition(mode);
			next.release();
		}
		
		if(currentPosition < words.size() - 1){
			int indexPre = (currentPosition + 1) % PAGE_CACHE_SIZE;
			DetailBaseView pre = pageViews.get(indexPre);
			pre.setPosition(mode);
			pre.release();
		}
	}
	
	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class WordPagerAdapter extends PagerAdapter {

		/**
		 * Refreshes the pooled view before detaching it, so it stays in the pool for the next
		 * position that maps to the same slot.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int index = position % PAGE_CACHE_SIZE;
			DetailBaseView current = pageViews.get(index);
			current.refresh();
			container.removeView(pageViews.get(index));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return words.size();
		}

		/**
		 * Reuses the slot's view when its id already matches the entry type (detail_line_id for
		 * one character, cizu_line_id for longer words); otherwise it stores a new view in the
		 * slot. The returned object is the view itself, which is what isViewFromObject compares
		 * against.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			
			Word info = words.get(position).mWordInfo;
			
			int index = position % PAGE_CACHE_SIZE;
			
			DetailBaseView dv = pageViews.get(index);
			DetailBaseView newView;
			
			if(info.mWord.length() == 1){
				if (dv.getViewId() == R.id.detail_line_id) {
					newView = dv;
				} else {
					newView = new DetailHanziView(DetailSlidingActivity.this);
					pageViews.set(index, newView);
				}
			} else if(info.mWord.length() > 1){
				if (dv.getViewId() == R.id.cizu_line_id) {
					newView = dv;
				} else {
					newView = new DetailCizuView(DetailSlidingActivity.this);
					pageViews.set(index, newView);
				}
			} else {
				newView = dv;
				DebugUtils.throwIfDebuggableWithMessage(info.mWord);
			}
			newView.setActive(shieldFavorite);
			newView.setData(words, position, isDictation, distinguish);
			((ViewPager)container).addView(newView);
			return pageViews.get(index);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * currentPosition is updated before the slot is picked, because the slot is derived from
		 * it modulo five.
		 */
		@Override
		public void onPageSelected(int arg0) {
			
			Word word = words.get(arg0).mWordInfo;
			// 4 for a single character, 1 for a longer word, as in onResume.
			WordEntry wordEntry = new WordEntry(word, word.mWord.length() == 1 ? 4 : 1, System.currentTimeMillis());
			headerView.setWordInfo(wordEntry);
			
			currentPosition = arg0;
			
			int index = currentPosition % PAGE_CACHE_SIZE;
			DetailBaseView current = pageViews.get(index);
			current.release();
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		if(v.equals(firstPromptButton)){
			SettingDao.setDetailSliding(this, false);
			firstPromptButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * delta is start x minus end x, so a positive value is a leftward drag. On the last page, a
	 * leftward drag past swipeThreshold shows the end toast, and on the first page a rightward one
	 * shows the start toast. A single-entry list falls into the last-page branch, where the size
	 * check blocks the toast, so it shows neither.
	 */
	public class PageTouchListener implements View.OnTouchListener{
		
		private float downX = 0;
		private float upX = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			ViewPager myPager = (ViewPager) v;
			
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				float delta = downX - upX;
				
				// downX goes back to 0 after each lift, and the first move that finds it at 0
				// takes its own x as the start, so a gesture whose down event was not seen still
				// gets a start point. A real press at exactly x 0 is treated the same way.
				downX = 0;
				
				if(currentPosition == words.size() -1){
					if(delta > swipeThreshold && words.size() != 1){
						Toast.makeText(DetailSlidingActivity.this, R.string.detail_end_toast_text, Toast.LENGTH_SHORT).show();;
					}
				}else if(currentPosition == 0){
					if(delta < -swipeThreshold) {
						Toast.makeText(DetailSlidingActivity.this, R.string.detail_first_toast_text, Toast.LENGTH_SHORT).show();;
					}
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				if(downX == 0){
					downX = event.getX();
				}
				
				break;
				
			}
			// Returning false leaves paging to the ViewPager.
			return false;
		}
	}

	/**
	 * Attached to the hint button: once a move goes past the system touch slop, the stored hint
	 * setting is turned off and the hint is hidden. Returning false lets the button still receive
	 * its click.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX();

			// 以横坐标0为起点计算移动距离
			int mDeltaMove = (int) (0.0F - moveX);

			int mTouchSlop = ViewConfiguration.get(DetailSlidingActivity.this)
					.getScaledTouchSlop();

			if (Math.abs(mDeltaMove) > mTouchSlop) {
				SettingDao.setDetailSliding(DetailSlidingActivity.this, false);
				firstPromptButton.setVisibility(View.GONE);
			}
			break;
		}
		return false;
	}

}
