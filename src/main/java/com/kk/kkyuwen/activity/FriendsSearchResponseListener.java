/*
 * Handles one page of friend search results: page 1 replaces the results and later pages are
 * appended, the adapter is refreshed, and the list's refresh and load-more indicators are stopped
 * after every response.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.FriendListResp;
import com.kk.kkyuwen.util.AppUtils;

class FriendsSearchResponseListener implements Response.Listener<FriendListResp> {
    private final FriendsSearchActivity activity;
    private final int page;
    private final boolean showToast;

    FriendsSearchResponseListener(FriendsSearchActivity activity, int page, boolean showToast) {
        this.activity = activity;
        this.page = page;
        this.showToast = showToast;
    }

    @Override
    public void onResponse(FriendListResp response) {
        if (response.getStatus() == 200) {
            // The current page moves only on success, so a failed load-more leaves the next
            // request asking for the same page.
            activity.currentPage = page;
            if (page == 1) {
                activity.results.clear();
            }
            activity.results.addAll(response.getData());
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
            if (showToast && page == 1 && response.getData().size() == 0) {
                Toast.makeText(activity, R.string.search_no_result, Toast.LENGTH_SHORT).show();
            }
        } else if (response.getStatus() == -304) {
            Toast.makeText(activity, R.string.not_login, Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -305) {
            AppUtils.showForcedLogoutDialog((Context) activity);
        } else if (showToast) {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
    }
}
