/*
 * Push-notification settings screen that mirrors three SettingDao flags in check boxes and applies
 * each change to the push SDKs. Listeners are attached before the boxes are set from SettingDao,
 * so a stored true value fires onCheckedChanged during onCreate and re-applies that setting,
 * including its SDK call and analytics event. The subscribe box controls MiPush registration,
 * while the sound and vibration boxes configure PushAgent.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送消息管理设置页面
 */
public class SettingPushActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button closeButton;
	private CheckBox subscribeCheckBox, pushVoiceCheckBox, pushVibrateCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_push);

		closeButton = (Button) findViewById(R.id.setting_close_button_id);
		subscribeCheckBox = (CheckBox) findViewById(R.id.setting_subscribe_togglebutton_id);
		pushVoiceCheckBox = (CheckBox) findViewById(R.id.setting_push_voice_togglebutton_id);
		pushVibrateCheckBox = (CheckBox) findViewById(R.id.setting_push_vibrate_togglebutton_id);
		closeButton.setOnClickListener(this);
		subscribeCheckBox.setOnCheckedChangeListener(this);
		pushVoiceCheckBox.setOnCheckedChangeListener(this);
		pushVibrateCheckBox.setOnCheckedChangeListener(this);

		// setChecked fires the listener only when the state changes, so stored false values cause
		// no call here.
		subscribeCheckBox.setChecked(SettingDao.isAllowPush(this));
		pushVoiceCheckBox.setChecked(SettingDao.isAllowPushVoice(this));
		pushVibrateCheckBox.setChecked(SettingDao.isAllowPushVibrate(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(SettingPushActivity.this, "setting_push_resume");
	}

	@Override
	public void onClick(View v) {
		if(v.equals(closeButton)) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(subscribeCheckBox)) {
			SettingDao.setAllowPush(this, isChecked);
			// Registers with MiPush only when the box is checked on a device where isMiui5Plus is
			// true; turning it off, or turning it on elsewhere, unregisters.
			if (isChecked && AppUtils.isMiui5Plus()) {
				//小米推送
				MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
			} else {
				MiPushClient.unregisterPush(this);
			}
			if (isChecked) {
				Analytics.onEvent(SettingPushActivity.this, "setting_push_subscribe_on");
			} else {
				Analytics.onEvent(SettingPushActivity.this, "setting_push_subscribe_off");
			}
		} else if(buttonView.equals(pushVoiceCheckBox)) {
			if (isChecked) {
				// PushAgent is given 1 to turn the option on and 2 to turn it off.
				PushAgent.getInstance(this).setNotificationPlaySound(1);
				Analytics.onEvent(SettingPushActivity.this, "setting_push_voice_on");
			} else {
				PushAgent.getInstance(this).setNotificationPlaySound(2);
				Analytics.onEvent(SettingPushActivity.this, "setting_push_voice_off");
			}
			// The flag is saved after PushAgent is updated, for both states.
			SettingDao.setAllowPushVoice(this, isChecked);
        } else if (buttonView.equals(pushVibrateCheckBox)) {
			if (isChecked) {
				PushAgent.getInstance(this).setNotificationPlayVibrate(1);
				Analytics.onEvent(SettingPushActivity.this, "setting_push_vibrate_on");
			} else {
				PushAgent.getInstance(this).setNotificationPlayVibrate(2);
				Analytics.onEvent(SettingPushActivity.this, "setting_push_vibrate_off");
			}
			// Saved last, as with the sound option.
			SettingDao.setAllowPushVibrate(this, isChecked);
        }
	}
}
