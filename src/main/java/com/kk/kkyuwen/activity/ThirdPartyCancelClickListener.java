/*
 * Cancel button of the confirm dialog. It closes the dialog, calls SyncHelper.connect with false
 * as the first argument, and finishes the login activity.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.view.ConfirmDialog;

class ThirdPartyCancelClickListener implements View.OnClickListener{ final ThirdPartyLoginActivity activity; final ConfirmDialog dialog;
	ThirdPartyCancelClickListener(ThirdPartyLoginActivity activity, ConfirmDialog dialog){this.activity = activity; this.dialog = dialog;}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		SyncHelper.getInstance(activity).connect(false, false);
		activity.finish();
	}
}
