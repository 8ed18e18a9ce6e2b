/*
 * Confirm button of the dialog. It closes the dialog, calls SyncHelper.connect with true as the
 * first argument (the cancel handlers pass false), then finishes the login activity.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.view.ConfirmDialog;

class ThirdPartyConfirmClickListener implements View.OnClickListener{ final ThirdPartyLoginActivity activity; final ConfirmDialog dialog;
	ThirdPartyConfirmClickListener(ThirdPartyLoginActivity activity, ConfirmDialog dialog){this.activity = activity; this.dialog = dialog;}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		SyncHelper.getInstance(activity).connect(true, false);
		activity.finish();
	}
}
