/*
 * Network-error handler for a user-info update request. It shows a network-error toast and hides
 * the loading view, leaving the edited values and hasChanges as they were.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class UserInfoUpdateErrorListener implements Response.ErrorListener { final UserInfoActivity activity;
	UserInfoUpdateErrorListener(UserInfoActivity activity){this.activity = activity;}
	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
		activity.loadingView.setVisibility(View.GONE);
	}
}
