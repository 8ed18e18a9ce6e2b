/*
 * Paging callbacks for the message list: refresh does nothing, while load-more advances
 * currentPage and appends the next page.
 */
package com.kk.kkyuwen.view;

class MessageRefreshListener implements MultiListView.ListViewListener{
	final MessageContentFragment fragment;
	
	MessageRefreshListener(MessageContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		fragment.currentPage ++;
		fragment.loadMessages(fragment.currentPage, true);
	}
}
