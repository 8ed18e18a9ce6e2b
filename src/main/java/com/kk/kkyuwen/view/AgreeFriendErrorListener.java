/*
 * Failure callback for every accept, refuse or ignore request sent by agreeFriend: it hides the
 * requesting indicator shown at send time and shows a short network error toast.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class AgreeFriendErrorListener implements Response.ErrorListener{
	final MessageContentFragment fragment;
	AgreeFriendErrorListener(MessageContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.requestingImage.setVisibility(View.GONE);
		Toast.makeText(fragment.getActivity(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
	}
}
