/*
 * Settings screen that loads each preference from SettingDao into its widgets and writes user
 * changes back, logging most actions through Analytics. onCreate records where the screen was
 * opened from and binds the views. Each onResume then requests the unread feedback count, re-syncs
 * the two check boxes, refreshes the current-book label and shows the logout row only while a user
 * token exists. Clicks go through one onClick that compares the clicked view with the stored
 * fields, while font-size changes use a separate RadioGroup listener. The origin mode decides
 * whether closing returns to MainActivity or just finishes.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.LogoutRequest;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FeedbackManager;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ConfirmDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code tested in onActivityResult; a result under this code that carries a nonzero
	 * book id opens the voice download screen.
	 */
	public static final int REQUEST_SELECT_BOOK = 202;//推荐选课本

	/**
	 * Intent extra read once in onCreate; when it is absent fromMode is 0, which closes and goes
	 * back the same way as FROM_OTHER.
	 */
	public static final String EXTRA_FROM = "from";
	public static final int FROM_MAIN = 1;
	public static final int FROM_OTHER = 2;

	private Button closeButton;
	private RelativeLayout reselectBookLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout weixinLayout;
	private RelativeLayout pushMessageLayout;
	private View shareLayout;
	private View studyModeLayout;
	private CheckBox judgeCheckBox;
	private CheckBox playOverMobileCheckBox;
	LinearLayout logoutLayout;
	private Button logoutButton;
	ImageView redDotImage;

	/**
	 * Receives every activity result after this screen's own book-selection check.
	 */
	private ShareHelper activityResultHandler;
	private int fromMode;
	private static String pendingTitle, pendingText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_mainpage);
		fromMode = getIntent().getIntExtra(EXTRA_FROM, 0);
		if (fromMode == FROM_OTHER) {
		}
		initViews();
		activityResultHandler = new ShareHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadConfig();
		refreshCheckBoxes();
		showCurrentBook();
		if (TextUtils.isEmpty(UserManager.getUserToken())) {
			logoutLayout.setVisibility(View.GONE);
		} else {
			logoutLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for this request code that carry a nonzero param_book_id count as a book
		// choice; a null data intent or id 0 skips to the share handler below.
		if(requestCode == REQUEST_SELECT_BOOK && data != null && data.getIntExtra("param_book_id", 0) != 0){
			Intent go = new Intent(SettingActivity.this, VoiceDownloadActivity.class);
			startActivity(go);

			showCurrentBook();
			Analytics.onEvent(SettingActivity.this, "setting_voice_download");
		}

		// Forwarded for all request codes, including REQUEST_SELECT_BOOK.
		activityResultHandler.onActivityResult(requestCode, resultCode, data);
	}

	private void showCurrentBook() {
		// A stored book id of 0 means no book is chosen and shows the default text; any other id
		// has its book name inserted into the detail format string.
		String currentSelectText = SettingDao.getCurrentBookId(SettingActivity.this) == 0 ?
				getResources().getString(R.string.default_book_not_set) :
				String.format(getResources().getString(R.string.setting_reselect_keben_detail_text),
						AppUtils.getBookName(SettingActivity.this, SettingDao.getCurrentBookId(SettingActivity.this)));

		TextView detail = (TextView) findViewById(R.id.setting_reselect_keben_detail);
		detail.setText(currentSelectText);
	}

	private void initViews() {
		reselectBookLayout = (RelativeLayout) findViewById(R.id.setting_reselect_keben_button_id);
		reselectBookLayout.setOnClickListener(this);
		shareLayout = findViewById(R.id.setting_fenxiang_button_id);
		shareLayout.setOnClickListener(this);
		studyModeLayout = findViewById(R.id.setting_guli_button_id);
		studyModeLayout.setOnClickListener(this);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback_button_id);
		feedbackLayout.setOnClickListener(this);
		weixinLayout = (RelativeLayout) findViewById(R.id.setting_weixin_button_id);
		weixinLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_button_id);
		aboutLayout.setOnClickListener(this);
		pushMessageLayout = (RelativeLayout) findViewById(R.id.setting_push_message_button_id);
		pushMessageLayout.setOnClickListener(this);

		judgeCheckBox = (CheckBox) findViewById(R.id.setting_zhineng_judge_checkbox_id);
		judgeCheckBox.setOnCheckedChangeListener(this);
		playOverMobileCheckBox = (CheckBox) findViewById(R.id.setting_mobile_aloud_checkbox_id);
		playOverMobileCheckBox.setOnCheckedChangeListener(this);
		logoutLayout = (LinearLayout) findViewById(R.id.setting_logout_line);
		logoutButton = (Button) findViewById(R.id.setting_logout_button_id);
		logoutButton.setOnClickListener(this);
		redDotImage = (ImageView) findViewById(R.id.image_reddot);

		closeButton = (Button) findViewById(R.id.setting_close_button_id);
		closeButton.setOnClickListener(this);

		RadioGroup sizeGroup = (RadioGroup) findViewById(R.id.fontsize_radiogroup_id);
		// Stored sizes 1, 2 and 3 map to child indexes 0, 1 and 2, so a stored 2 checks the second
		// (medium) button; this needs the group's children in that order and the stored value
		// within 1..3.
		RadioButton radioButton = (RadioButton) sizeGroup.getChildAt(SettingDao.getTextSize(this) - 1);
		radioButton.setChecked(true);
		// Attached after the initial check, so restoring the saved size does not call setTextSize
		// or show a toast.
		sizeGroup.setOnCheckedChangeListener(new FontSizeChangeListener());
	}

	/**
	 * Maps the small, medium and big buttons to text sizes 1, 2 and 3 and saves the choice in
	 * SettingDao.
	 */
	private class FontSizeChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.fontsize_radiobutton_small_id:
					// The toast appears only when setTextSize returns true.
					if (SettingDao.setTextSize(SettingActivity.this, 1)) {
						Toast.makeText(SettingActivity.this, R.string.fontsize_change_small, Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.fontsize_radiobutton_medium_id:
					if (SettingDao.setTextSize(SettingActivity.this, 2)) {
						Toast.makeText(SettingActivity.this, R.string.fontsize_change_medium, Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.fontsize_radiobutton_big_id:
					if (SettingDao.setTextSize(SettingActivity.this, 3)) {
						Toast.makeText(SettingActivity.this, R.string.fontsize_change_big, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					// An unknown id is passed to DebugUtils, and the font-size event below is
					// still logged.
					DebugUtils.throwIfDebuggableWithCode(checkedId);
			}
			Analytics.onEvent(SettingActivity.this, "mine_setting_font_size_click");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeButton)) {
			if (fromMode == FROM_MAIN) {
				Intent intent = new Intent(this, MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
				// this one included, are removed instead of a new copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				finish();
			}
		} else if (v.equals(weixinLayout)) {
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage(R.string.dict_weixin_gongzhonghao_2);
			confirmDialog.setPositiveText(R.string.ok);
			confirmDialog.setNegativeText(R.string.cancel);
			// The positive button is handled by CopyTextClickListener, which is given this
			// activity and the dialog.
			confirmDialog.setPositiveListener(new CopyTextClickListener(this, confirmDialog));
			confirmDialog.show();
		} else if (v.equals(feedbackLayout)) {
			FeedbackManager.openFeedback();
			Analytics.onEvent(this, "mine_setting_feedback_click");
		} else if(v.equals(aboutLayout)) {
			Intent tmpIntent = new Intent(this, AboutActivity.class);
			startActivity(tmpIntent);
			Analytics.onEvent(this, "mine_setting_about_click");
		} else if(v.equals(shareLayout)) {
			AppUtils.shareApp(this);
			Analytics.onEvent(this, "mine_setting_share_click");
		} else if(v.equals(studyModeLayout)) {
			AppUtils.openMarket(this);
		} else if(v.equals(logoutButton)) {
			logout();
		} else if(v.equals(reselectBookLayout)) {
			Intent tmpIntent = new Intent(this, ConfigureBookActivity.class);
			startActivity(tmpIntent);
			Analytics.onEvent(this, "setting_reselect_book");
		} else if(v.equals(pushMessageLayout)) {
			Intent tmpIntent = new Intent(this, SettingPushActivity.class);
			startActivity(tmpIntent);
		}
	}

	final void openWeixinAccount() {
		final IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID", false);
		// Shows a toast when WeChat is not installed; otherwise the app id is registered only long
		// enough to launch WeChat, then unregistered.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, R.string.pls_install_wx, Toast.LENGTH_SHORT).show();
		} else {
			api.registerApp("YOUR_WEIXIN_APP_ID");
			api.openWXApp();
			api.unregisterApp();
		}
	}

	private void logout() {
		// No request is sent when no token is stored; the outcome is handled by the two listener
		// objects, which receive this activity.
		if (!TextUtils.isEmpty(UserManager.getUserToken())) {
			LogoutRequest mLogoutRequest = new LogoutRequest("http://api.example/passport/login_out.do", new LogoutResponseListener(this), new LogoutErrorListener(this));
			RequestQueueManager.getQueue(this).add(mLogoutRequest);
		}
	}

	@Override
	public void onBackPressed() {
		// Same routing as the close button.
		if (fromMode == FROM_MAIN) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			finish();
		}
	}

	/**
	 * The check box listeners are already attached, so a state change here runs onCheckedChanged,
	 * which writes the same value back and, for the mobile box, logs a check or uncheck event.
	 */
	private void refreshCheckBoxes() {
		boolean isZhinengJudge = SettingDao.isZhinengJudge(this);
		judgeCheckBox.setChecked(isZhinengJudge);

		boolean isMobileAloud = SettingDao.isMobileAloud(this);
		playOverMobileCheckBox.setChecked(isMobileAloud);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(judgeCheckBox)) {
			SettingDao.setZhinengJudge(this, isChecked);
		} else if (buttonView.equals(playOverMobileCheckBox)) {
			// Only the mobile-playback box logs analytics; the judge box just saves its state.
			SettingDao.setMobileAloud(this, isChecked);
			if (isChecked) {
				Analytics.onEvent(this, "mine_setting_play_mobile_check");
			} else {
				Analytics.onEvent(this, "mine_setting_play_mobile_uncheck");
			}
		}
	}

	private void loadConfig() {
		// Runs on every resume; the count arrives later through UnreadCountCallback.
		FeedbackManager.getUnreadCount(new UnreadCountCallback(this));
	}

}
