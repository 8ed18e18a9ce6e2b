/*
 * Network-error handler for a login-screen request. It shows a toast, hides the progress view and
 * clears isBusy, but leaves the stored session and token in place.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class ThirdPartyLoginErrorListener implements Response.ErrorListener{ final ThirdPartyLoginActivity activity;
	ThirdPartyLoginErrorListener(ThirdPartyLoginActivity activity){this.activity = activity;}
	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
		activity.requestingView.setVisibility(View.GONE);
		activity.isBusy = false;
	}
}
