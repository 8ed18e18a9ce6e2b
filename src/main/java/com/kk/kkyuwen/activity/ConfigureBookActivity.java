/*
 * Runs a three-step book picker (grade, then publisher, then book) in one screen by switching the
 * visibility of three stacked views. The field currentStep records which view is showing.
 * Asynchronous results arrive through onResult, which fills the next view and calls showStep to
 * move forward. The back button and the system back key both call goToStep, which moves one step
 * back or, from the grade step, cancels and finishes. The listener classes are built with this
 * activity and sit in the same package, so they can reach its package-private selection fields;
 * loadBookList reads selectedBookId and logPublisherClick reads publisherType.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.util.FeedbackManager;
import com.kk.kkyuwen.view.ChooseBookView;
import com.kk.kkyuwen.view.ChooseGradeView;
import com.kk.kkyuwen.view.ChoosePublisherView;

import java.util.List;

public class ConfigureBookActivity extends BaseActivity implements View.OnClickListener, BookDataManager.DataCallback {
	
	/**
	 * The STATE_ values are what currentStep holds and what goToStep switches on. The public STEP_
	 * constants are a separate numbering, and STEP_EXIT_RESULT_CODE reuses STATE_GRADE's value of
	 * 1.
	 */
	private static final int STATE_GRADE = 1;
	private static final int STATE_PUBLISHER = 2;
	private static final int STATE_BOOK = 3;
	
	public static final int STEP_EXIT_RESULT_CODE = STATE_GRADE;
	
	public static final int STEP_GRADE = 2;
	public static final int STEP_PUBLISHER = 3;
	public static final int STEP_BOOK = 4;
	
	public static final int STEP_DONE = 5;
	
	ChooseGradeView gradeView;
	ChoosePublisherView publisherView;
	private ChooseBookView bookView;
	private Button backButton;
	private TextView titleView;
	private TextView feedButton;
	/**
	 * Starts at STATE_GRADE in initViews and is changed only by goToStep and showStep.
	 */
	private int currentStep;
	
	private ChoosePublisherView.OnPublisherClickListener publisherClickListener;
	private ChooseBookView.OnBookClickListener bookClickListener;
	private ChooseGradeView.GradeViewListener gradeClickListener;
	
	String selectedBookName;
	int selectedBookId;
	int selectedGradeId;
	int selectedTerm;
	String gradeIds;
	boolean tradeRequested;
	int publisherType;
	
	int requestCode;
	int fromSource;
	int selectedUnitId;
	
	boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_book_activity_layout);
		
		fromSource = getIntent().getIntExtra("from", 0);
		requestCode = getIntent().getIntExtra("requestcode", 0);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The back button acts exactly like the system back key: it steps back from the current step
	 * instead of always closing the screen.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(backButton)){
			goToStep(currentStep);
		}else if(v.equals(feedButton)){
			FeedbackManager.openFeedback();
		}
	}

	@Override
	public void onBackPressed() {
		goToStep(currentStep);
	}
	
	/**
	 * Task 12020 carries the publisher list and 12022 the book list. An empty list leaves the
	 * current step on screen. A non-empty list is bound to its view before showStep switches to
	 * that view.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int taskId, Object result) {
		switch(taskId){
		//选择年级后返回教版列表
		case 12020:
			List publisherList = (List)result;
			if(publisherList.size() > 0){
				publisherView.setInfoList(publisherList);
				publisherView.bindAdapter();
				// Passing gradeView means the grade step is finished, so showStep reveals the
				// publisher view and sets currentStep to STATE_PUBLISHER.
				showStep(gradeView);
			}
			break;
		//选择教版后返回书籍列表
		case 12022:
			List bookList = (List)result;
			if(bookList.size() > 0){
				bookView.setBookInfos(bookList);
				bookView.bindAdapter();
				showStep(publisherView);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes the step now showing and goes one back. At STATE_GRADE it returns RESULT_CANCELED and
	 * closes. From publisher it shows grade, hides the feedback entry and empties the publisher
	 * list. From book it shows publisher and empties the book list, leaving the feedback entry
	 * visible because the publisher step shows it too.
	 */
	private void goToStep(int step){
		switch(step){
		case STATE_GRADE:
			setResult(RESULT_CANCELED);
			finish();	
			break;
		case STATE_PUBLISHER:
			currentStep = STATE_GRADE;
			feedButton.setVisibility(View.INVISIBLE);
			gradeView.setVisibility(View.VISIBLE);
			publisherView.setVisibility(View.INVISIBLE);
			bookView.setVisibility(View.INVISIBLE);
			publisherView.clearPublishers();
			break;
		case STATE_BOOK:
			currentStep = STATE_PUBLISHER;
			gradeView.setVisibility(View.INVISIBLE);
			publisherView.setVisibility(View.VISIBLE);
			bookView.setVisibility(View.INVISIBLE);
			bookView.clearBooks();
			break;
		}
	}
	
	/**
	 * The argument names the step just completed, not the one to show: gradeView leads to the
	 * publisher view, publisherView leads to the book view, and bookView hides all three and calls
	 * loadBookList. Any other layout changes nothing.
	 */
	void showStep(LinearLayout step){
		
		if(step.equals(gradeView)){
			currentStep = STATE_PUBLISHER;
			gradeView.setVisibility(View.INVISIBLE);
			publisherView.setVisibility(View.VISIBLE);
			bookView.setVisibility(View.INVISIBLE);
			//切换到教版选择页面则显示反馈入口
			feedButton.setVisibility(View.VISIBLE);
			return ;
		}
		
		if(step.equals(publisherView)){
			currentStep = STATE_BOOK;
			gradeView.setVisibility(View.INVISIBLE);
			publisherView.setVisibility(View.INVISIBLE);
			bookView.setVisibility(View.VISIBLE);
			//切换到书籍选择页面也显示反馈入口
			feedButton.setVisibility(View.VISIBLE);
			return ;
		}
		if(step.equals(bookView)){
			gradeView.setVisibility(View.INVISIBLE);
			publisherView.setVisibility(View.INVISIBLE);
			bookView.setVisibility(View.INVISIBLE);			 
			loadBookList();
			return ;
		}
		
	}
	
	/**
	 * The listeners are built first because they are handed to the views below; building them
	 * later would register null. The screen opens on the grade step with the feedback entry
	 * hidden.
	 */
	private void initViews(){
		
		initBookListener();
		initGradeListener();
		initPublisherListener();
		
		gradeView = (ChooseGradeView) findViewById(R.id.configure_book_grade);
		gradeView.setOnGradeClickListener(gradeClickListener);
		if(requestCode == 201){
			gradeView.setFromPoemPage(true);
		}
		if(requestCode == 202){
			gradeView.setFromListen(true);
		}
		publisherView = (ChoosePublisherView) findViewById(R.id.configure_book_publisher);
		publisherView.setOnPublisherClickListener(publisherClickListener);
		bookView = (ChooseBookView) findViewById(R.id.configure_book_book);
		bookView.setOnBookClickListener(bookClickListener);
		backButton = (Button)findViewById(R.id.choose_book_button_back);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.choose_book_title);
		
		feedButton = (TextView)this.findViewById(R.id.feed_btn);
		feedButton.setOnClickListener(this);
		feedButton.setVisibility(View.INVISIBLE);
		
		currentStep = STATE_GRADE;
		gradeView.setVisibility(View.VISIBLE);
		publisherView.setVisibility(View.INVISIBLE);
		bookView.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * Sends request 11003 with selectedBookId, and passes this activity along with a
	 * ConfigureBookFinishListener built around it.
	 */
	final void loadBookList(){
		AsyncDictDatabase.getInstance(this).requestCheckFlag(11003,
				this, selectedBookId, new ConfigureBookFinishListener(this));
	}
	
	private void initPublisherListener(){
		publisherClickListener = new ConfigureBookPublisherListener(this);
	}
	
	private void initGradeListener(){
		gradeClickListener = new ConfigureBookGradeListener(this);
	}
	
	private void initBookListener(){
		bookClickListener = new BookSelectListener(this);
	}
	
	/**
	 * Values 1 to 16 and 18 each map to an analytics event; any other value, 17 included, logs
	 * nothing.
	 */
	final void logPublisherClick(){
		switch(publisherType){
		case 1:
			Analytics.onEvent(this, "choose_book_publisher_junior_renjiao_click");
			break;
		case 2:
			Analytics.onEvent(this, "choose_book_publisher_junior_sujiao_click");
			break;
		case 3:
			Analytics.onEvent(this, "choose_book_publisher_junior_beishi_click");
			break;
		case 4:
			Analytics.onEvent(this, "choose_book_publisher_junior_ejiao_click");
			break;
		case 5:
			Analytics.onEvent(this, "choose_book_publisher_senior_renjiao_click");
			break;
		case 6:
			Analytics.onEvent(this, "choose_book_publisher_sernior_high_brenjiao_click");
			break;
		case 7:
			Analytics.onEvent(this, "choose_book_publisher_senior_sujiao_click");
			break;
		case 8:
			Analytics.onEvent(this, "choose_book_publisher_senior_yuwenban_click");
			break;
		case 9:
			Analytics.onEvent(this, "choose_book_publisher_sernior_high_sujiao_click");
			break;
		case 10:
			Analytics.onEvent(this, "choose_book_publisher_junior_yuwenshe_click");
			break;
		case 11:
			Analytics.onEvent(this, "choose_book_publisher_junior_jijiao_click");
			break;
		case 12:
			Analytics.onEvent(this, "choose_book_publisher_junior_jiaoke_click");
			break;
		case 13:
			Analytics.onEvent(this, "choose_book_publisher_junior_xishi_click");
			break;
		case 14:
			Analytics.onEvent(this, "choose_book_publisher_junior_hujiao_click");
			break;
		case 15:
			Analytics.onEvent(this, "choose_book_publisher_junior_changchun_click");
			break;
		case 16:
			Analytics.onEvent(this, "choose_book_publisher_junior_beijing_click");
			break;
		case 18:
			Analytics.onEvent(this, "choose_book_publisher_junior_xiangjiao_click");
			break;
		}
	}
		
}
