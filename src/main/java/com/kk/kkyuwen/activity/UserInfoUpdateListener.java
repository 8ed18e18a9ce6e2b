/*
 * Handles the server's reply to a single user-info field update. It holds the key and value that
 * were sent, so they are applied locally only after the server confirms.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.UpdateUserInfoResp;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;

class UserInfoUpdateListener implements Response.Listener<UpdateUserInfoResp> { final UserInfoActivity activity; final String key; final String value;
	UserInfoUpdateListener(UserInfoActivity activity, String key, String v){this.activity = activity;this.key = key;this.value = v;}
	@Override
	public void onResponse(UpdateUserInfoResp response) {
		// Status 200 with a true data flag is the only path that applies the value, marks the
		// screen changed and notifies completion. Status -305 opens the forced-logout dialog
		// instead.
		if(response.getStatus() == 200) {
			final boolean result = response.isData();
			if(result){
				activity.applyEditedValue(key, value);
				activity.hasChanges = true;
				activity.notifyInfoComplete();
			} else {
				DebugUtils.throwIfDebuggable();
			}
		} else if(response.getStatus() == -305) {
            AppUtils.showForcedLogoutDialog(activity);
        } else {
			Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
		activity.loadingView.setVisibility(View.GONE);
	}
}
