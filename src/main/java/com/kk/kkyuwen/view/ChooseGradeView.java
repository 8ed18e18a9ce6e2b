/*
 * A picker for school stage: three buttons report stage 1, 2 or 3 through
 * GradeViewListener.onGradeSelected. A fourth button, shown only when setFromPoemPage(true) is
 * called while a user is logged in, calls onOtherClick and logs an analytics event instead. A
 * listener must be set before any button is tapped.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.network.UserSession;

public class ChooseGradeView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Stage numbers passed to onGradeSelected. They are not grade numbers.
	 */
	public static final int STAGE_PRIMARY = 1;
	public static final int STAGE_JUNIOR = 2;
	public static final int STAGE_SENIOR = 3;
	/**
	 * The grade numbers each stage covers, written as comma-separated text.
	 */
	public static final String GRADES_PRIMARY = "1,2,3,4,5,6";
	public static final String GRADES_JUNIOR = "7,8,9";
	public static final String GRADES_SENIOR = "10,11,12,13,14,15";
	private TextView stage1Button;
	private TextView stage2Button;
	private TextView stage3Button;
	private TextView stage4Button;
	private ImageView stage4Line;
	private ImageView juniorDivider;
	private ImageView seniorDivider ;
	private ImageView seniorHighDivider ;
	private Context context;
	private GradeViewListener listener;

	private boolean fromListen = false;

	public ChooseGradeView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ChooseGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * The login check runs only when this is called, so a later sign-in does not show the button
	 * until it is called again.
	 */
	public void setFromPoemPage(boolean fromPoem) {
		// The other button appears only when fromPoem is true and a user is signed in.
		if (!fromPoem || !UserSession.isLoggedIn()) {
			stage4Button.setVisibility(View.GONE);
			stage4Line.setVisibility(View.GONE);
		} else {
			stage4Button.setVisibility(View.VISIBLE);
			stage4Line.setVisibility(View.VISIBLE);
		}
	}

	public void setFromListen(boolean fromListen) {
		this.fromListen = fromListen;
	}

	public void onClick(View v) {
		// Zero means no stage button was hit. This keeps the other-button path from also calling
		// onGradeSelected.
		int stage = 0;
		if (v.equals(stage1Button)) {
			stage = STAGE_PRIMARY;
		} else if (v.equals(stage2Button)) {
			stage = STAGE_JUNIOR;
		} else if (v.equals(stage3Button)) {
			stage = STAGE_SENIOR;
		} else if (v.equals(stage4Button)) {
			listener.onOtherClick();
			Analytics.onEvent(context, "main_search_poem_other_click");
		}
		if (stage > 0) {
			listener.onGradeSelected(stage);
		}
	}

	public void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.configure_grade_choose_view, this);
		stage1Button = (TextView) findViewById(R.id.view_choose_stage1);
		stage1Button.setOnClickListener(this);
		stage2Button = (TextView) findViewById(R.id.view_choose_stage2);
		stage2Button.setOnClickListener(this);
		stage3Button = (TextView) findViewById(R.id.view_choose_stage3);
		stage3Button.setOnClickListener(this);
		stage4Button = (TextView) findViewById(R.id.view_choose_stage4);
		stage4Button.setOnClickListener(this);
		// The line next to the other button is shown and hidden together with it by
		// setFromPoemPage.
		stage4Line = (ImageView) findViewById(R.id.view_choose_stage4_line);

		juniorDivider = (ImageView)findViewById(R.id.junior_divider);
		seniorDivider = (ImageView)findViewById(R.id.senior_divider);
		seniorHighDivider = (ImageView)findViewById(R.id.senior_high_divider);
	}

	public void setOnGradeClickListener(GradeViewListener listener) {
		this.listener = listener;
	}

	/**
	 * This is the listener for grade selection.
	 */
	public interface GradeViewListener {
		public void onGradeSelected(int grade);

		public void onOtherClick();
	}
}
