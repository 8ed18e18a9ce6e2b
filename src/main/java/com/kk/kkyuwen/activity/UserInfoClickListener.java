/*
 * Click handler that closes the birthday picker dialog without saving a date; BirthdayPickListener
 * saves before dismissing.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.BirthdayPickerDialog;

class UserInfoClickListener implements View.OnClickListener{ final UserInfoActivity activity; final BirthdayPickerDialog dialog;
	UserInfoClickListener(UserInfoActivity activity, BirthdayPickerDialog dialog){this.activity = activity; this.dialog = dialog;}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
