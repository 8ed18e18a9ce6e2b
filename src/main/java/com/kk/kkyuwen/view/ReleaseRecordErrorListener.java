/*
 * Handles a failed request for one page of the user's released recordings. It cancels the other
 * requests under the same tag and frees the page index in loadedPages, so the page can be
 * requested again. It then stops the list's refresh and load-more indicators, clears loadingMore
 * and shows a network error.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.RequestQueueManager;

class ReleaseRecordErrorListener implements Response.ErrorListener {
	final MyReleaseFragment fragment;
	final String requestTag;
	final int pageIndex;

	ReleaseRecordErrorListener(MyReleaseFragment fragment, String requestTag,
			int pageIndex) {
		super();
		this.fragment = fragment;
		this.requestTag = requestTag;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		RequestQueueManager.cancelAll(requestTag);
		fragment.loadedPages.remove(pageIndex);
		fragment.loadingImage.setVisibility(View.GONE);
		fragment.showToast(R.string.common_network_error);
		fragment.listView.stopRefresh();
		fragment.listView.stopLoadMore();
		fragment.loadingMore = false;
		// The empty view appears only when the first page failed and no records are held, such as
		// a first load with nothing cached.
		if (pageIndex == 1 && fragment.records.size() == 0) {
			fragment.emptyView.setVisibility(View.VISIBLE);
		} else {
			fragment.emptyView.setVisibility(View.GONE);
		}
	}
}
