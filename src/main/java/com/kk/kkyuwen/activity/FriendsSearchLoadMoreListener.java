package com.kk.kkyuwen.activity;

import android.text.TextUtils;

import com.kk.kkyuwen.view.MultiListView;

/**
 * Pages through search results; pull-to-refresh does nothing here.
 */
class FriendsSearchLoadMoreListener implements MultiListView.ListViewListener {
    private final FriendsSearchActivity activity;

    FriendsSearchLoadMoreListener(FriendsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        String keyword = activity.searchEdit.getText().toString();
        // With an empty search box, load-more stops and the page number stays put.
        if (TextUtils.isEmpty(keyword)) {
            activity.listView.stopLoadMore();
        } else {
            // The next page is asked for; the page number advances when it arrives, and later
            // pages are appended.
            activity.search(keyword, activity.currentPage + 1, false);
        }
    }
}
