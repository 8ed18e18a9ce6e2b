/*
 * Collects the friend list page by page: each successful non-empty page is appended to the pending
 * list and the next page is requested, and an empty page ends the loop by either showing the empty
 * view or starting the sort task on everything gathered.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.FriendListResp;
import com.kk.kkyuwen.util.AppUtils;

import java.util.List;

class FriendListResponseListener implements Response.Listener<FriendListResp> {
    private final FriendsActivity activity;

    FriendListResponseListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(FriendListResp response) {
        // The loading view is hidden for every response, including failed ones, before the status
        // is checked.
        activity.loadingView.setVisibility(View.GONE);
        if (response.getStatus() == 200) {
            List<FriendListResp.FriendInfoDetail> datas = response.getData();
            activity.pendingFriends.addAll(datas);
            // keep paging until an empty page arrives, then sort what was collected
            if (response.getData().size() > 0) {
                activity.currentPage++;
                activity.loadPage(activity.currentPage);
            } else if (activity.pendingFriends.isEmpty()) {
                activity.showNoDataView();
            } else {
                // The accumulated pending list itself is handed to the task.
                activity.new SortFriendsTask().execute(activity.pendingFriends);
            }
        } else if (response.getStatus() == -305) {
            AppUtils.showForcedLogoutDialog((Context) activity);
        } else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
