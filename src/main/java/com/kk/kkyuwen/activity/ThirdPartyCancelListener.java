/*
 * When the dialog is cancelled rather than clicked, it does the same as the cancel button:
 * SyncHelper.connect(false, false), then finish the activity.
 */
package com.kk.kkyuwen.activity;

import android.content.DialogInterface;

import com.kk.kkyuwen.c.migration.SyncHelper;

class ThirdPartyCancelListener implements DialogInterface.OnCancelListener{ final ThirdPartyLoginActivity activity;
	ThirdPartyCancelListener(ThirdPartyLoginActivity activity){this.activity = activity;}
	@Override
	public void onCancel(DialogInterface dialog) {
		SyncHelper.getInstance(activity).connect(false, false);
		activity.finish();
	}
}
