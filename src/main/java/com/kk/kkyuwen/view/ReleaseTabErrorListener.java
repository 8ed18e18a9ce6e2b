/*
 * Failure path of a release-record request. It cancels every request under the same tag and
 * removes requestType from requestedPages so that request can be made again. It also hides the
 * loading indicator, shows a network error toast and ends the list's refresh and load-more states.
 * When requestType is 1 and no records are shown yet, the load-fail view replaces the empty list.
 */
package com.kk.kkyuwen.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.RequestQueueManager;

/**
 * 获取录音记录失败回调
 */
class ReleaseTabErrorListener implements Response.ErrorListener {

    final String requestTag;
    final int requestType;

    final ReleaseTabFragment outer;

    ReleaseTabErrorListener(ReleaseTabFragment fragment,
                                String requestTag, int requestType) {
        this.outer = fragment;
        this.requestTag = requestTag;
        this.requestType = requestType;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        RequestQueueManager.cancelAll(requestTag);
        outer.requestedPages.remove(requestType);
        outer.setLoadingVisible(false);
        outer.showToast(R.string.common_network_error);
        outer.listView.stopRefresh();
        outer.listView.stopLoadMore();
        outer.loadingMore = false;
        if (requestType == 1 &&
                outer.records.size() == 0) {
            outer.showLoadFailView();
        }
    }
}
