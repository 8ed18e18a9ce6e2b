/*
 * Runs the app's launch screen as a small state machine: a fixed 1800 ms splash, a wait for two
 * update results, and then either a jump to the main activity or a four-page swipe guide shown on
 * first launch. Callers report results through setUpdateCompleteBook and setUpdateCompleteAllData,
 * which share boolean flags with the timer and GuideHandler, so whichever event arrives last
 * decides which container is visible. The guide pages are built in code, scaled from a 720x1280
 * reference, and kept in one list that the pager adapter, the touch listener and the page callback
 * all index by position. Finishing the guide stores a flag in SharedPreferences so later launches
 * skip it, and a looping asset track can be played through a MediaPlayer that finishGuide stops.
 * The context must be an Activity, because it is cast to one for screen metrics, transitions and
 * finish.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the splash_first layout inside itself and listens to its own ViewPager, so page changes
 * can start per-page animations and hint timers.
 */
public class SplashGuildView extends LinearLayout implements  ViewPager.OnPageChangeListener {

	private Context context;
	private boolean musicPlaying = false;
	
	/**
	 * Message codes handled by GuideHandler; any other code reaches the default branch, which
	 * passes it to DebugUtils.throwIfDebuggableWithCode.
	 */
	private static final int MSG_START = 1;
	private static final int MSG_DELAY_DONE = 2;
	private static final int MSG_UPDATE_FAILED = 3;
	private static final int MSG_UPDATE_BOOK_DONE = 4;
	private static final int MSG_UPDATE_ALL_DONE = 5;
	private static final int MSG_IDLE = 6;
	
	private static final String PREF_NAME = "share";
	private static final String PREF_KEY_COMPLETE = "is_complete";
	/**
	 * Minimum time the splash stays up; MSG_START schedules MSG_DELAY_DONE this many milliseconds
	 * later.
	 */
	private static final int DELAY_MS = 1800;
	private GuideHandler guideHandler;
	/**
	 * Flags shared by the timer and the two update callbacks: a Finished flag says a result has
	 * arrived, and the matching success flag only means something once it is set. delayFinished
	 * decides whether a callback may act at once or must leave the decision to MSG_DELAY_DONE.
	 */
	private boolean delayFinished;
	private boolean allDataUpdateFinished;
	private boolean allDataUpdated;
	private boolean bookUpdateFinished;
	private boolean bookUpdateSucceeded;
	/**
	 * True when an earlier run stored the guide as done; read once in initViews and used by
	 * MSG_UPDATE_BOOK_DONE to go straight to MainActivity.
	 */
	private boolean guideComplete;
	private LinearLayout delayContainer;
	private ImageView delayBottomSpec;
	private RelativeLayout viewPagerLayout;
	
	private LinearLayout updateContainer;
	private LinearLayout updatingLayout;
	private TextView updateFailedPrompt;
	private TextView updateFailedReason;
	private ImageView updateBottomSpec;
	
	private ImageButton playButton;

	public SplashGuildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public SplashGuildView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	@SuppressWarnings("unused")
	private static final int MSG_NONE = 6;

	
	/**
	 * Created without a looper argument, so it handles messages on the thread that builds the
	 * view; every visibility change of the four containers happens here.
	 */
	private class GuideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Decides with whatever results are in when the splash time ends. A failed all-data
			// update wins over anything else; otherwise a finished book update leads to success or
			// failure; with nothing finished the updating layout is shown and the later callback
			// sends the next message. Example: the book succeeds at 500 ms and the timer fires at
			// 1800 ms, so this branch sends MSG_UPDATE_BOOK_DONE.
			case MSG_DELAY_DONE:
				delayFinished = true;
				if ((allDataUpdateFinished == true) && (allDataUpdated == false)) {
					guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
				} else if (bookUpdateFinished) {
					if (bookUpdateSucceeded) {
						guideHandler.sendEmptyMessage(MSG_UPDATE_BOOK_DONE);
					} else {
						guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
					}
				} else {
					delayContainer.setVisibility(View.GONE);
					viewPagerLayout.setVisibility(View.GONE);
					updateContainer.setVisibility(View.VISIBLE);
					updatingLayout.setVisibility(View.VISIBLE);
				}
				break;

			case MSG_UPDATE_FAILED:
				delayContainer.setVisibility(View.GONE);
				viewPagerLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.INVISIBLE);
				// Resource ids are positive, so 0 means no text was set and the layout's own
				// wording is kept.
				if (failedPrompt > 0) {
					updateFailedPrompt.setText(failedPrompt);
				}
				if (failedReason > 0) {
					updateFailedReason.setText(failedReason);
				}
				break;

			// Reached when the all-data update fails after the splash time; it shows the same
			// failure screen as MSG_UPDATE_FAILED.
			case MSG_UPDATE_ALL_DONE:
				delayContainer.setVisibility(View.GONE);
				viewPagerLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.INVISIBLE);
				if (failedPrompt > 0) {
					updateFailedPrompt.setText(failedPrompt);
				}
				if (failedReason > 0) {
					updateFailedReason.setText(failedReason);
				}
				break;

			case MSG_UPDATE_BOOK_DONE:
				// Returning users go straight to MainActivity; on first launch the pager replaces
				// the other containers and the guide pages are built.
				if (guideComplete) {
					startMainActivity();
				} else {
					delayContainer.setVisibility(View.GONE);
					viewPagerLayout.setVisibility(View.VISIBLE);
					updateContainer.setVisibility(View.GONE);
					updatingLayout.setVisibility(View.GONE);
					startNavigation();
				}
				break;

			// Queued from initViews, so the timer starts only after setup has run; until it fires,
			// the delay container is the only visible one.
			case MSG_START:
				guideHandler.sendEmptyMessageDelayed(MSG_DELAY_DONE, DELAY_MS);
				delayContainer.setVisibility(View.VISIBLE);
				viewPagerLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				break;

			case MSG_IDLE:
				break;

			default:
				DebugUtils.throwIfDebuggableWithCode(msg.what);
				break;
			}
		}
	}
	
	private int failedPrompt;
	private int failedReason;
	
	/**
	 * Stores a string resource id for the failure screen; it only takes effect if set before the
	 * failure message is handled.
	 */
	public void setFailedPrompt(int resId) {
		failedPrompt = resId;
	}
	
	public void setFailedReason(int resId) {
		failedReason = resId;
	}
	
	/**
	 * On success it moves on only when the splash time is over and the all-data update has not
	 * already failed; on failure it shows the failure screen if the splash is over. While the
	 * splash is still running, MSG_DELAY_DONE reads the flags set here instead.
	 */
	public void setUpdateCompleteBook(boolean setupSuccessful) {
		if (setupSuccessful) {
			bookUpdateSucceeded = true;
			bookUpdateFinished = true;
			if (delayFinished && !(allDataUpdateFinished && !allDataUpdated)) {
				guideHandler.sendEmptyMessage(MSG_UPDATE_BOOK_DONE);
			}
		} else {
			bookUpdateSucceeded = false;
			bookUpdateFinished = true;
			if (delayFinished) {
				guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
			}
		}
	}
	
	/**
	 * A success sends nothing and only lifts the veto checked by the book callback. A failure
	 * after the splash time shows the failure screen at once, while one during the splash is
	 * picked up by MSG_DELAY_DONE.
	 */
	public void setUpdateCompleteAllData(boolean setupSuccessful) {
		allDataUpdateFinished = true;
		if (setupSuccessful) {
			allDataUpdated = true;
		} else {
			allDataUpdated = false;
			if (delayFinished) {
				guideHandler.sendEmptyMessage(MSG_UPDATE_ALL_DONE);
			}
		}
	}
	
	/**
	 * Applies the setting to the inner splash_first_line view instead of this layout, so the
	 * layout must already be inflated.
	 */
	@Override
	public void setFitsSystemWindows(boolean fitSystemWindows) {
		View splashFirstLayout = this.findViewById(R.id.splash_first_line);
		splashFirstLayout.setFitsSystemWindows(fitSystemWindows);
	}

	
	ViewPager viewPager;
	/**
	 * Holds the four guide pages in pager order. Each page's children are, by index, the caption
	 * view, the animated image, a spacer and the bottom button, and other code reaches the image
	 * through getChildAt(1).
	 */
	List<LinearLayout> navigations;
	/**
	 * @方法功能描述：初始化控件
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this view as the attached parent, so the layout's children become this
		// view's children and the findViewById calls below can reach them.
		inflater.inflate(R.layout.splash_first, this, true);
		
		delayContainer = (LinearLayout)findViewById(R.id.linear_delay_container);
		delayBottomSpec = (ImageView)findViewById(R.id.image_delay_bottom_spec);
		viewPagerLayout = (RelativeLayout)findViewById(R.id.splash_viewpager_layout);
		viewPager = (ViewPager)findViewById(R.id.splash_viewpager_id);
		updateContainer = (LinearLayout)findViewById(R.id.linear_update_container);
		updatingLayout = (LinearLayout)findViewById(R.id.linear_updating);
		updateFailedPrompt =(TextView)findViewById(R.id.text_update_failed_prompt);
		updateFailedReason = (TextView)findViewById(R.id.text_update_failed_reason);
		updateBottomSpec = (ImageView)findViewById(R.id.image_update_bottom_spec);
		playButton = (ImageButton) findViewById(R.id.splash_play_btn);
		
        viewPager.setOnPageChangeListener(this);
        playButton.setOnClickListener(new PlayButtonClickListener());
        
        updateBottomSpecImage();
        // The handler exists before MSG_START is queued; the message is handled later on the
        // looper, after guideComplete and swipeThreshold below are assigned.
        guideHandler = new GuideHandler();
		guideHandler.sendEmptyMessage(MSG_START);
        
        //最后一页的滑动手势阈值
        swipeThreshold = AppUtils.getScreenDensity((Activity) context) * 6.0F;
        //判断是否第一次启动引导页：true是第二次或以后启动
		guideComplete = isGuideComplete();
	}

	private void updateBottomSpecImage() {
		// Picks the bottom image by distribution channel and gives the delay and update screens
		// the same one; a channel not listed keeps whatever the layout declares. equals is called
		// on the channel, so AppUtils.getChannel must not return null.
		String channel = AppUtils.getChannel(context);
		if (channel.equals("360SF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
		} else if (channel.equals("360HD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
		} else if (channel.equals("qqSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
		} else if (channel.equals("wandoujiaHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
		} else if (channel.equals("91SF")||channel.equals("hiapkSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
		} else if (channel.equals("baiduSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
		} else if (channel.equals("lenovoSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
		} else if (channel.equals("taobaoSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
		} else if (channel.equals("lenovoHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
		} else if (channel.equals("nearmeHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
		} else if (channel.equals("meizuSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
		} else if (channel.equals("taobaoHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
		} else if (channel.equals("Hzhi")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
		} else if (channel.equals("sougouSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
		} else if (channel.equals("xiaomiSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
		} else if (channel.equals("samsungSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
		} 
	}
	
	private NavigationPagerAdapter mAdapter;
	/**
	 * 開始第一次滚动显示
	 */
	private void startNavigation() {
		// Builds a new page list on each call. Sizes are scaled from a 720x1280 reference with
		// integer division; for example a 1080x1920 screen gives topMargin1 = 1920*280/1280 = 420
		// px and textWidth1 = 1080*150/720 = 225 px.
		navigations = new ArrayList<LinearLayout>();
		
		Activity act = (Activity)context;
        int topMargin1 = (AppUtils.getScreenHeight(act) * 280) / 1280;
        int textWidth1 = (AppUtils.getScreenWidth(act) * 150) / 720;
        int textHeight1 = (AppUtils.getScreenHeight(act) * 312) / 1280;
        int imageWidth1 = (AppUtils.getScreenWidth(act) * 100) / 720;
        int imageHeight1 = (AppUtils.getScreenHeight(act) * 116) / 1280;

		// The first three pages get a next button and the last gets the dismiss button; the order
		// added is the pager order.
		navigations.add(addNextButton(createNavigationPage(R.drawable.splash_navigation_imge_1,
				R.anim.splash_navigation_one, topMargin1, textWidth1, textHeight1, imageWidth1, imageHeight1)));
		
        int topMargin2 = (AppUtils.getScreenHeight((Activity)context) * 280) / 1280;
        int textWidth2 = (AppUtils.getScreenWidth(act) * 150) / 720;
        int textHeight2 = (AppUtils.getScreenHeight(act) * 306) / 1280;
        int imageWidth2 = (AppUtils.getScreenWidth(act) * 146) / 720;
        int imageHeight2 = (AppUtils.getScreenHeight(act) * 130) / 1280;
		navigations.add(addNextButton(createNavigationPage(R.drawable.splash_navigation_imge_2,
				R.anim.splash_navigation_two, topMargin2, textWidth2, textHeight2, imageWidth2, imageHeight2)));
		
        int topMargin3 = (AppUtils.getScreenHeight((Activity)context) * 220) / 1280;
        int textWidth3 = (AppUtils.getScreenWidth(act) * 150) / 720;
        int textHeight3 = (AppUtils.getScreenHeight(act) * 312) / 1280;
        int imageWidth3 = (AppUtils.getScreenWidth(act) * 124) / 720;
        int imageHeight3 = (AppUtils.getScreenHeight(act) * 246) / 1280;
		navigations.add(addNextButton(createNavigationPage(R.drawable.splash_navigation_imge_3,
				R.anim.splash_navigation_three, topMargin3, textWidth3, textHeight3, imageWidth3, imageHeight3)));
		
        int topMargin4 = (AppUtils.getScreenHeight((Activity)context) * 70) / 1280;
        int textWidth4 = (AppUtils.getScreenWidth(act) * 150) / 720;
        int textHeight4 = (AppUtils.getScreenHeight(act) * 454) / 1280;
        int imageWidth4 = (AppUtils.getScreenWidth(act) * 120) / 720;
        int imageHeight4 = (AppUtils.getScreenHeight(act) * 400) / 1280;
		navigations.add(addSkipButton(createNavigationPage(R.drawable.splash_navigation_imge_4,
				R.anim.splash_navigation_four, topMargin4, textWidth4, textHeight4, imageWidth4, imageHeight4)));
			
		/**
		 * 为NavigationPage添加Adapter，显示到ViewPager控件中
		 */
		mAdapter = new NavigationPagerAdapter();
		// The adapter is set only after all four pages exist, because getCount reads
		// navigations.size().
		viewPager.setAdapter(mAdapter);
		//判断是向左滚动，并且当前是最后一个Navigation
		viewPager.setOnTouchListener(new PageTouchListener());
		viewPager.setCurrentItem(0);
		
	    //为imageView播放动画
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) navigations.get(0).getChildAt(1)).getDrawable();
		// The tag marks page 0's animation as started, so onPageSelected will not start it again.
		navigations.get(0).getChildAt(1).setTag(1);
        // start has no effect while the animation runs, so it is stopped first to force a fresh
        // start.
        animationDrawable.stop();
        animationDrawable.start();
        // Schedules the first hint task 5000 ms later through the pager's message queue; later
        // pages schedule theirs in onPageSelected.
        viewPager.postDelayed(new SplashGuildFirstHintTask(this), 5000L);
	}

	/**
	 * Serves the prebuilt pages from navigations instead of creating new ones; each page object is
	 * its own view, hence the identity test in isViewFromObject.
	 */
	private class NavigationPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return navigations.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is only detached; it stays in navigations and is added back, with its
			// state, when the pager instantiates that position again.
			container.removeView(navigations.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(navigations.get(position));

			ImageView image = ((ImageView) navigations
					.get(position).getChildAt(1));
			// A tag means the page's animation was already started, so a rebuilt page shows a
			// fixed drawable for its position instead of the animation.
			if (navigations.get(position).getChildAt(1).getTag() != null) {
				if (position == 0) {
					image.setImageResource(R.drawable.splash_navigation_one_25);
				} else if (position == 1) {
					image.setImageResource(R.drawable.splash_navigation_two_41);
				} else if (position == 2) {
					image.setImageResource(R.drawable.splash_navigation_three_00139);
				} else if (position == 3) {
					image.setImageResource(R.drawable.splash_navigation_four__00139);
				}
			}

			return navigations.get(position);

		}
	}

	/**
	 * Builds one vertical page: a caption view with imageDrawable as background, placed 128/1280
	 * of screen height from the top, then an image view holding the animation, with size and top
	 * margin from the caller. The animation stays stopped until the page is selected, and a click
	 * anywhere on the page advances the pager.
	 */
	private LinearLayout createNavigationPage( int imageDrawable,  int animationDrawable, int topMargin, int textWidth, int textHeight, int imageWidth, int imageHeight) {
		int marginTop = (AppUtils.getScreenHeight((Activity)context) * 128) / 1280;
		LinearLayout layMain = new LinearLayout(context);
		layMain.setOrientation(LinearLayout.VERTICAL);
		layMain.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				
		
		TextView textView = new TextView(context);
		textView.setBackgroundResource(imageDrawable);
		
		LayoutParams margin = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margin.setMargins(0, marginTop, 0, 0);
		margin.gravity = Gravity.CENTER_HORIZONTAL;
		margin.width = textWidth;
		margin.height = textHeight;
		textView.setLayoutParams(margin);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(getResources().getDrawable(animationDrawable));
		
		LayoutParams margin2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margin2.setMargins(0, topMargin, 0, 0);
		margin2.gravity = Gravity.CENTER_HORIZONTAL;
		margin2.width = imageWidth;
		margin2.height = imageHeight;
		imageView.setLayoutParams(margin2);
		
		// animationDrawable must be an animation-list resource, since the drawable is cast to
		// AnimationDrawable here.
		AnimationDrawable animationDrawable2 = (AnimationDrawable) imageView.getDrawable();
		animationDrawable2.stop();
		
		//按照TextView,ImageView的顺序将其添加到layMain布局中
		layMain.addView(textView);
		// The image view must stay at index 1; the adapter and onPageSelected find it with
		// getChildAt(1).
		layMain.addView(imageView);
		
		layMain.setOnClickListener(new PageAdvanceClickListener());
		return layMain;
	}
	
	private LinearLayout addSkipButton(LinearLayout layout) {

		// A zero-height spacer with weight 1 takes the remaining height, pushing the button to the
		// bottom-right corner of the page.
		TextView empty = new TextView(context);
		LayoutParams layParamsEmpty = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				0,
				1.0f);
		empty.setLayoutParams(layParamsEmpty);
		/* 创建按钮并设置相关的属性 */
		TextView immediately = new TextView(context);
		immediately.setBackgroundResource(R.drawable.navigation_button_selector);
		LayoutParams layParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin_apart = context.getResources().getDimensionPixelOffset(R.dimen.splash_immediately_button_margin);
		layParams.setMargins(0, 0, margin_apart, margin_apart);
		layParams.gravity = Gravity.RIGHT;
		immediately.setLayoutParams(layParams);
		immediately.setOnClickListener(new SplashGuildDismissListener(this));
		// The button starts as GONE, so it takes no space until made visible.
		immediately.setVisibility(View.GONE);
		/* 在创建的layout中添加相应的组件 */
		layout.addView(empty);
		layout.addView(immediately);
		return layout;
	}
	
	private LinearLayout addNextButton(LinearLayout layout) {

		// Same spacer layout as addSkipButton, so the next button sits at the same bottom-right
		// spot.
		TextView empty = new TextView(context);
		LayoutParams layParamsEmpty = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				0, 1.0f);
		empty.setLayoutParams(layParamsEmpty);
		/* 创建按钮并设置相关的属性 */
		TextView nextButton = new TextView(context);
		nextButton.setBackgroundResource(R.drawable.navigation_next_button_selector);
		LayoutParams layParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin_apart = context.getResources().getDimensionPixelOffset(R.dimen.splash_immediately_button_margin);
		layParams.setMargins(0, 0,  margin_apart, margin_apart);
		layParams.gravity = Gravity.RIGHT;
		nextButton.setLayoutParams(layParams);
		nextButton.setOnClickListener(new SplashGuildNextClickListener(this));
		nextButton.setVisibility(View.GONE);
		/* 在创建的layout中添加相应的组件 */
		layout.addView(empty);
		layout.addView(nextButton);
		return layout;
	}
	
	public class PageAdvanceClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Pages 0 to 2 move to the next page. On the last page (index 3) the guide finishes
			// only once the book update has finished; before that the tap does nothing.
			int currentItem = viewPager.getCurrentItem();
			if (currentItem < 3) {
				viewPager.setCurrentItem(currentItem + 1);
			} else if (bookUpdateFinished) {
				finishGuide();
			}
		}
	}
	
	/** 以下是ViewPager的引导页在第4页松开手指后启动MainActivity并关闭Guild页面的代码 */
	public class PageTouchListener implements OnTouchListener {
		/**
		 * -1 means no gesture start is recorded; it is reset after every UP and every other
		 * non-DOWN, non-MOVE event.
		 */
		private float downX = -1;
		private float upX = 0;
		/**
		 * Set when a drag on the last page moves right by more than swipeThreshold, back towards
		 * earlier pages, so the following UP is not taken as a request to leave.
		 */
		private boolean overscrollArmed;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean consumed = false;
			ViewPager orig = (ViewPager) view;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// If no ACTION_DOWN was recorded, the first MOVE serves as the start point.
				if (downX < 0) {
					downX = event.getX();
				}
				if (orig.getCurrentItem() == mAdapter.getCount() - 1) {
					float currentX = event.getX();
					// Example with swipeThreshold 12: downX 100 and currentX 130 give -30 < -12,
					// so the gesture is armed as a rightward drag.
					if (downX - currentX < -swipeThreshold) {
						overscrollArmed = true;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				upX = event.getX();
				float deltaX = downX - upX;
				if (orig.getCurrentItem() == mAdapter.getCount() - 1) {
					if (overscrollArmed) {
						overscrollArmed = false;
						downX = -1;
						/** 超过边界了Ignore */
						break;
					}
					// Any release on the last page that is not a rightward drag beyond the
					// threshold ends the guide, a tap or a leftward swipe included; downX 300 and
					// upX 100 give deltaX 200 > -12. Only this path returns true; every other
					// event is left to the ViewPager.
					if (deltaX > -swipeThreshold) {
						/**
						 * 如果修改了SharedPreferences,将其修改为true，下次启动就不进入这个欢迎界面，启动的是MainActivity
						 */
						finishGuide();
						
						downX = -1;
						consumed = true;
						break;
					} else {
						// A large rightward release that was never armed re-selects the current
						// page instead of finishing.
						orig.setCurrentItem(orig.getCurrentItem());
					}
				}
				downX = -1;
				break;

			default:
				/** 其他的ACTION_CANCEL,ACTION_OUTSIDE,  MotionEvent.Action_PointerDown,  MotionEvent.ACTION_POINTER_2_DOWN事件Ignore */
				downX = -1;
				break;
			}
			return consumed;
		}
	}

	/**
	 * Screen density times 6, set in initViews; a density of 2.0 gives 12 px.
	 */
	private float swipeThreshold;
	
	/**
	 * Starts MainActivity, which already finishes the hosting activity, then sets the exit
	 * transition, stores the guide as complete so the next launch skips it, and stops the music.
	 */
	final void finishGuide(){
		/*
		 * 启动主界面
		 */
		startMainActivity();

		/**
		 * 向左退出：页面从左至右消失
		 */
		Activity activity = (Activity)context;
		// overridePendingTransition applies to the startActivity and finish just issued, so it
		// must follow them.
		activity.overridePendingTransition(R.anim.push_left_in_first, R.anim.push_left_out_first);

		/**
		 * 如果修改了SharedPreferences,将其修改为true，下次启动就 不进入这个欢迎界面，启动的是MainActivity
		 */
		setGuideComplete(true);
        stopMusic();
		activity.finish();
	}
	
	@SuppressWarnings("unused")
	private void startConfigureBook() {
		/* 开启ConfigureBook界面*/
		Intent intent = new Intent(context, ConfigureBookActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		/*
		 * 结束播放音乐
		 */
		stopMusic();
		/* 关闭当前activity*/
		Activity activity = (Activity)context;
		activity.finish();
	}
	
	/**
	 * Used by MSG_UPDATE_BOOK_DONE for returning users and by finishGuide. It finishes the hosting
	 * activity, so the splash does not remain in the back stack.
	 */
	private void startMainActivity() {
		/* 关闭启动引导页面加载主界面*/
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		Activity activity = (Activity)context;
		activity.finish();
	}

	/**
	 * Reflects whether playMusic last succeeded and whether stopMusic has run since; pausing
	 * through the play button does not change it.
	 */
	public boolean isMusicPlaying() {
		return musicPlaying;
	}
	
	private MediaPlayer mediaPlayer;
	/**
	 * openFd returns a descriptor into the packaged file, so the start offset and length select
	 * just that range. On any exception the half-built player is released and cleared, leaving
	 * stopMusic and the play button with no player and musicPlaying false.
	 */
	public void playMusic() {
		try {
			AssetManager assetMgr = getResources().getAssets();
			AssetFileDescriptor fileDescriptor = assetMgr.openFd("music/yw100.mp3");

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());
			// The descriptor is closed right after setDataSource. prepare is synchronous, so start
			// below only runs on a prepared player.
			fileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true); 
		} catch (Exception e) {
			musicPlaying = false;
			e.printStackTrace();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			return;
		}

		musicPlaying = true;
		mediaPlayer.start();
	}

	public void stopMusic() {
		// With no player, after a stop or a failed playMusic, the call has no effect.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			musicPlaying = false;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	
	@Override
	public void onPageSelected(int position) {
		// Starts a page's animation the first time it is selected, using the image tag as the
		// started marker. It then schedules that page's hint task: 5000 ms for pages 0 and 1, 7000
		// ms for page 2 and 6500 ms for page 3.
		int currentItem = viewPager.getCurrentItem();
		/**
		 * 找到当前视图，获取ImageView,ImageView需要播放动画
		 */
		ImageView image = ((ImageView) navigations
				.get(currentItem).getChildAt(1));
		// The cast fails once instantiateItem has replaced the animation with a fixed drawable;
		// the empty catch then skips the restart.
		try {
			AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
			if (navigations.get(currentItem).getChildAt(1).getTag() == null) {
				navigations.get(currentItem).getChildAt(1).setTag(1);
				animationDrawable.stop();
				animationDrawable.start();
			}
		} catch (Exception e) {
		}
		
		switch (currentItem) {
		case 0:
			viewPager.postDelayed(new SplashGuildSecondHintTask(this), 5000L);
			break;
		case 1:
			viewPager.postDelayed(new SplashGuildThirdHintTask(this), 5000L);
			break;
		case 2:
			viewPager.postDelayed(new SplashGuildFourthHintTask(this), 7000L);
			break;
		case 3:
			viewPager.postDelayed(new SplashGuildFirstHintRetryTask(this), 6500L);
			break;
		}
	}
	
	/**
	 * 音乐播放器
	 */
	class PlayButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles pause and resume and swaps the button icon to match; without a player,
			// because playMusic was not called or failed, a click changes nothing.
			if (v.getId() == R.id.splash_play_btn) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						// 如果正在播放，则暂停
						mediaPlayer.pause();
						playButton.setBackgroundResource(R.drawable.splash_music_off);
					} else {
						// 否则开始播放
						mediaPlayer.start();
						playButton.setBackgroundResource(R.drawable.splash_music_on);
					}
				}
			}
		}
	}

	private boolean isGuideComplete() {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as false, so a first launch shows the guide.
		return sp.getBoolean(PREF_KEY_COMPLETE, false);
	}

	private void setGuideComplete(boolean complete) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_KEY_COMPLETE, complete);
		// commit writes synchronously, so the flag is stored before finishGuide finishes the
		// activity.
		editor.commit();
	}
}
