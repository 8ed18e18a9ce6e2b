/*
 * Failure callback for a friend message page load: it ends the list's refresh and load-more states
 * and hides the first-load spinner so the list is usable again, then toasts a network error.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class FriendMessageErrorListener implements Response.ErrorListener{
	final MessageContentFragment fragment;
	
	FriendMessageErrorListener(MessageContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.messageList.stopRefresh();
		fragment.messageList.stopLoadMore();
		fragment.loadingView.setVisibility(View.GONE);
		Toast.makeText(fragment.getActivity(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
	}
}
