/*
 * Single-field editor screen: the int extra EXTRA_TYPE picks one of ten profile fields, and
 * setupFieldForType sets the title, hint, keyboard type, length limit and any starting text for
 * that field. When save is pressed, the text is trimmed and checked. School, nickname and class
 * are then sent as a user-info request through updateUserInfo, while every other type returns the
 * text to the calling activity as a RESULT_OK intent extra and finishes. The saving flag blocks a
 * second save while one is running. A local broadcast receiver closes the screen when a
 * forced-offline broadcast arrives.
 */
package com.kk.kkyuwen.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.UpdateUserInfoRequest;
import com.kk.kkyuwen.util.ChinaIdValidator;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Grade text that saveClass puts before the typed class name; only read for TYPE_CLASS.
	 */
	public static final String EXTRA_GRADE = "Grade";
	/**
	 * Starting text for the field; most types show it with the cursor at its end, while school and
	 * class ignore it.
	 */
	public static final String EXTRA_INPUT = "input";

	/**
	 * Required field code; a missing extra reads as 0, and onCreate then closes the screen at
	 * once.
	 */
	public static final String EXTRA_TYPE = "type";
	/**
	 * Only read for TYPE_SCHOOL, where it is stored in schoolId.
	 */
	public static final String EXTRA_ID_STRING = "idString";
	
	/**
	 * Field codes carried in EXTRA_TYPE; both setupFieldForType and save switch on them, so a new
	 * code needs a case in each.
	 */
	public static final int TYPE_SCHOOL = 1;
	public static final int TYPE_NICKNAME = 2;
	public static final int TYPE_CLASS = 3;
	public static final int TYPE_NAME = 4;
	public static final int TYPE_CHINA_ID = 5;
	public static final int TYPE_NATION = 6;
	public static final int TYPE_EMAIL = 7;
	public static final int TYPE_QQ = 8;
	public static final int TYPE_ADDRESS = 9;
	public static final int TYPE_POSTCODE = 10;
	private final static String TAG = EditActivity.class.getSimpleName();
	private TextView backButton, titleText, saveButton ;
	TextView clearButton;
	private EditText contentEdit;
	private int type;

	private String grade;
	private String schoolId;

	View loadingView;
    private ForcedOfflineReceiver receiver;
    /**
     * Set true when a save starts and cleared on every validation or network failure path, so fast
     * repeated taps on save enter save at most once at a time.
     */
    boolean saving;

	private TextView.OnEditorActionListener editorActionListener = new EditEditorActionListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		// The type is read before any view lookup; with type 0 the activity finishes with no views
		// or receiver set up, and onDestroy still runs, which is why unregisterOfflineReceiver
		// checks for null.
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		if (type == 0) {
			finish();
			return;
		}
		backButton = (TextView) findViewById(R.id.edit_back_button);
		titleText = (TextView)findViewById(R.id.edit_title_text);
		saveButton = (TextView) findViewById(R.id.edit_svae_btn);
		clearButton = (TextView) findViewById(R.id.edit_content_clean_button);
		contentEdit = (EditText)findViewById(R.id.edit_content_edittext);
		contentEdit.setOnEditorActionListener(editorActionListener);
		// The watcher is attached before setupFieldForType calls setText, so it is also notified
		// of the prefilled text.
		setupTextWatcher();
		loadingView = findViewById(R.id.requesting_image);
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		setupFieldForType(type);
		registerOfflineReceiver();
	}

	private void setupTextWatcher() {
		EditTextWatcher textWatcher = new EditTextWatcher(this);
		contentEdit.addTextChangedListener(textWatcher);
	}

	private void setupFieldForType(int type) {
        // For most types this value is put into the field as is, and the cursor is moved to its
        // end with setSelection(input.length()).
        String input = getIntent().getStringExtra(EXTRA_INPUT);
		switch (type) {
			case TYPE_SCHOOL:
				titleText.setText(R.string.add_school);
				contentEdit.setHint(R.string.edit_school_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				schoolId = getIntent().getStringExtra(EXTRA_ID_STRING);
				break;
			case TYPE_NICKNAME:
				titleText.setText(R.string.edit_nickname);
				contentEdit.setHint(R.string.edit_nickname_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEdit.setText(input);
				contentEdit.setSelection(input.length());
				// setFilters replaces any earlier filters; with a limit of 15, a 16th typed or
				// pasted character is dropped.
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
				break;
			case TYPE_CLASS:
				titleText.setText(R.string.add_clazz);
				contentEdit.setHint(R.string.edit_clazz_hint);
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				grade = getIntent().getStringExtra(EXTRA_GRADE);
				break;
			case TYPE_NAME:
				titleText.setText(R.string.edit_name);
				contentEdit.setHint(R.string.edit_name_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEdit.setText(input);
				contentEdit.setSelection(input.length());
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
				break;
			case TYPE_CHINA_ID:
				titleText.setText(R.string.edit_chinaid);
				contentEdit.setHint(R.string.edit_chinaid_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEdit.setText(input);
				contentEdit.setSelection(input.length());
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18)});
				break;
			case TYPE_NATION:
				titleText.setText(R.string.edit_nation);
				contentEdit.setHint(R.string.edit_nation_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEdit.setText(input);
				contentEdit.setSelection(input.length());
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
				break;
			case TYPE_EMAIL:
				titleText.setText(R.string.edit_email);
				contentEdit.setHint(R.string.edit_email_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEdit.setText(input);
				contentEdit.setSelection(input.length());
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
				break;
			case TYPE_QQ:
				titleText.setText(R.string.edit_qq);
				contentEdit.setHint(R.string.edit_qq_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				// An empty value or "0" is treated as no QQ number, so the field stays blank and
				// shows the hint.
				if(!TextUtils.isEmpty(input) && !"0".equals(input)){
					contentEdit.setText(input);
					contentEdit.setSelection(input.length());
				}
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
				break;
			case TYPE_ADDRESS:
				titleText.setText(R.string.edit_address);
				contentEdit.setHint(R.string.edit_address_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEdit.setText(input);
				contentEdit.setSelection(input.length());
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
				break;
			case TYPE_POSTCODE:
				titleText.setText(R.string.edit_postcode);
				contentEdit.setHint(R.string.edit_postcode_hint);
				contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				contentEdit.setText(input);
				contentEdit.setSelection(input.length());
				contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
				break;
		}
	}

	@Override
	protected void onDestroy(){
		unregisterOfflineReceiver();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity, so only the three wired buttons match; any other view is
		// ignored.
		if(v.equals(backButton)) {
			finish();
		}else if(v.equals(saveButton)) {
			if (!saving) {
				saving = true;
				save();
			}
		}else if(v.equals(clearButton)) {
			contentEdit.setText("");
		}
	}

	final void save() {
		// Trimming first means whitespace-only input such as "   " counts as empty and only shows
		// the empty-content prompt.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.save_clazz_empty, Toast.LENGTH_SHORT).show();
			saving = false;
			return;
		}
		// Connectivity is required for every type, including the ones that only hand the text back
		// to the caller.
		if (!checkNetwork()) {
			saving = false;
			return;
		}
		switch (type) {
			case TYPE_SCHOOL:
				updateUserInfo("school", content);
				break;
			case TYPE_NICKNAME:
				// The emptiness check used the trimmed text, but the nickname is sent untrimmed,
				// so surrounding spaces reach the request.
				saveUsername(contentEdit.getText().toString());
				break;
			case TYPE_CLASS:
				// The value is the grade extra, then the untrimmed typed text, then the
				// R.string.clazz resource, joined with no separators.
				saveClass(grade + contentEdit.getText().toString() + getResources().getString(R.string.clazz));
				break;
			case TYPE_NAME:
				String name = contentEdit.getText().toString().trim();
				// This is the same pattern as the email, QQ and postcode cases: a valid value ends
				// the screen with a result, while an invalid one shows a prompt and clears saving
				// so the user can retry.
				if (isValidName(name)) {
					finishWithName(name);
				} else {
					Toast.makeText(this, R.string.edit_check_name_prompt, Toast.LENGTH_SHORT).show();
					saving = false;
				}
				break;
			case TYPE_CHINA_ID:
				String chinaId = contentEdit.getText().toString().trim();
				if (isValidChinaId(chinaId)) {
					finishWithChinaId(chinaId);
				} else {
					Toast.makeText(this, R.string.edit_check_chinaid_prompt, Toast.LENGTH_SHORT).show();
					saving = false;
				}
				break;
			case TYPE_NATION:
				finishWithNation(contentEdit.getText().toString().trim());
				break;
			case TYPE_EMAIL:
				String email = contentEdit.getText().toString().trim();
				if (isValidEmail(email)) {
					finishWithEmail(email);
				} else {
					Toast.makeText(this, R.string.edit_check_email_prompt, Toast.LENGTH_SHORT).show();
					saving = false;
				}
				break;
			case TYPE_QQ:
				String qq = contentEdit.getText().toString().trim();
				if (isValidQq(qq) ) {
					finishWithQq(qq);
				} else {
					Toast.makeText(this, R.string.edit_check_qq_prompt, Toast.LENGTH_SHORT).show();
					saving = false;
				}
				break;
			case TYPE_ADDRESS:
				finishWithAddress(contentEdit.getText().toString().trim());
				break;
			case TYPE_POSTCODE:
				String postcode = contentEdit.getText().toString().trim();

				if (isValidPostcode(postcode) ) {
					finishWithPostcode(postcode);
				} else {
					Toast.makeText(this, R.string.edit_check_postcode_prompt, Toast.LENGTH_SHORT).show();
					saving = false;
				}
				break;
			default:
				// Only reached for a code with no case above; the type is passed to DebugUtils.
				DebugUtils.throwIfDebuggableWithCode(type);
		}
	}

	private boolean checkNetwork() {
		// A toast is shown when offline; the caller then clears saving and stops.
		boolean isConnected = NetworkStateChecker.isNetworkConnected(this);
		if (!isConnected) {
			Toast.makeText(this, R.string.trade_without_network, Toast.LENGTH_SHORT).show();
        }
		return isConnected;
	}
	
	private void saveUsername(String username) {
		updateUserInfo("uname", username);
	}

	/**
	 * Each finishWith method puts the value under its own fixed extra key ("name", "chinaid",
	 * "nation", "email", "qq", "address", "postcode"), sets RESULT_OK and finishes, so the caller
	 * reads that key in onActivityResult.
	 */
	private void finishWithName(String name) {
		Intent data = new Intent();
		data.putExtra("name", name);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void finishWithChinaId(String chinaId) {
		Intent data = new Intent();
		data.putExtra("chinaid", chinaId);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void finishWithNation(String nation) {
		Intent data = new Intent();
		data.putExtra("nation", nation);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void finishWithEmail(String email) {
		Intent data = new Intent();
		data.putExtra("email", email);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void finishWithQq(String qq) {
		Intent data = new Intent();
		data.putExtra("qq", qq);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void finishWithAddress(String address) {
		Intent data = new Intent();
		data.putExtra("address", address);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void finishWithPostcode(String postcode) {
		Intent data = new Intent();
		data.putExtra("postcode", postcode);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void saveClass(String clazz) {
		updateUserInfo("uclass", clazz);
	}

	
	/**
	 * Builds a one-entry parameter map keyed by the server field name ("school", "uname" or
	 * "uclass"), passes the same key and value to the response listener, and queues the request;
	 * the loading view is shown once the request is queued.
	 */
	private void updateUserInfo(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		UpdateUserInfoRequest request = new UpdateUserInfoRequest("http://api.example/info/set_user_info.do", params,
				new EditUpdateResponseListener(this, key, value),
				new EditErrorListener(this));
		RequestQueueManager.getQueue(this).add(request);
        loadingView.setVisibility(View.VISIBLE);
	}

    /**
     * Closes the editor when the forced-offline action arrives; other actions are ignored.
     */
    private class ForcedOfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_forced_offline")) {
                finish();
            }
        }

    }

    public interface EditCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * LocalBroadcastManager only delivers broadcasts sent inside this app's process. The receiver
     * is kept in a field so onDestroy can unregister the same instance.
     */
    private void registerOfflineReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_forced_offline");
        receiver = new ForcedOfflineReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregisterOfflineReceiver() {
        // The receiver is null when onCreate returned early for type 0.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

	public boolean isValidEmail(String s) {
		Pattern p = Pattern.compile("^([a-z0-9A-Z_]+[-|\\.]?)+[a-z0-9A-Z_]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher m = p.matcher(s);
		return m.find();
	}

	public boolean isValidChinaId(String s) {
		return ChinaIdValidator.isValid(s);
	}

	public boolean isValidName(String s) {
		// Only the trimmed length is checked: "A" fails and "Al" passes.
		return s.length() >= 2;
	}

	public boolean isValidQq(String s) {
		// At least five characters and no leading zero: "12345" passes, "01234" and "1234" fail.
		return !s.startsWith("0") && s.length() >= 5;
	}

	private boolean isValidPostcode(String s) {
		// Exactly six characters, all digits, because matches() must cover the whole string:
		// "100080" passes, "10008a" and "10008" fail.
		if (s.length() == 6) {
			Pattern p = Pattern.compile("[0-9]*");
			return p.matcher(s).matches();
		}
		return false;
	}

}
