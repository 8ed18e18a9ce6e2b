/*
 * Drives paging for NewsListFragment: pull-to-refresh resets pageNumber to 1, load-more increments
 * it, and both ask the fragment to load that page.
 */
package com.kk.kkyuwen.view;

class NewsListRefreshListener implements MultiListView.ListViewListener {

    final NewsListFragment fragment;

    NewsListRefreshListener(NewsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.pageNumber = 1;
        fragment.loadPage(fragment.pageNumber);
    }

    @Override
    public void onLoadMore() {
        fragment.pageNumber = fragment.pageNumber + 1;
        fragment.loadPage(fragment.pageNumber);
    }
}
