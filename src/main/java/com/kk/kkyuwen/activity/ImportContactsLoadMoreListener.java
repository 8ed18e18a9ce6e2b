/*
 * Pull-to-refresh and load-more callbacks for the import contacts list, each passed straight to
 * the activity's matching refresh or load-more method.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.view.MultiListView;

class ImportContactsLoadMoreListener implements MultiListView.ListViewListener {
    private final ImportContactsActivity activity;

    ImportContactsLoadMoreListener(ImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.doRefresh();
    }

    @Override
    public void onLoadMore() {
        activity.doLoadMore();
    }
}
