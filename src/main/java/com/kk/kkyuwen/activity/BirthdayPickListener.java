/*
 * Turns the date picked in the birthday dialog into epoch milliseconds and asks the user-info
 * screen to save it under the "birth" key. A parse failure is reported to analytics, and the
 * dialog is dismissed either way.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.view.BirthdayPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class BirthdayPickListener implements BirthdayPickerDialog.DateSelectedListener{ final UserInfoActivity activity; final BirthdayPickerDialog dialog;
	BirthdayPickListener(UserInfoActivity activity, BirthdayPickerDialog dialog){this.activity = activity; this.dialog = dialog;}
	@Override
	public void onDateSelected(View view, String date) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date d = formatter.parse(date);
			// The value is midnight of the picked date in the device's default time zone, as epoch
			// milliseconds sent as a decimal string.
			activity.updateUserInfo("birth", ""+d.getTime());
		} catch (ParseException e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		}
		dialog.dismiss();
	}
}
