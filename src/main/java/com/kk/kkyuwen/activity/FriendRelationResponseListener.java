/*
 * Handles the reply to removing a friend: on success the row at the stored position is removed
 * from both friend lists, the indexer is rebuilt and the list refreshed; other statuses show the
 * logout dialog or a toast.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.bean.FriendRelationResp;
import com.kk.kkyuwen.util.AppUtils;

class FriendRelationResponseListener implements Response.Listener<FriendRelationResp> {
    private final FriendsActivity activity;
    private final int position;

    FriendRelationResponseListener(FriendsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResponse(FriendRelationResp response) {
        if (response.getStatus() == 200) {
            // The same index is removed from both lists, so both must hold that friend at the
            // position captured when the request was made.
            activity.friends.remove(position);
            activity.pendingFriends.remove(position);
            activity.friendIndexer.setFriends(activity.pendingFriends);
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
            if (activity.friends.isEmpty()) {
                activity.showNoDataView();
            }
        } else if (response.getStatus() == -305) {
            AppUtils.showForcedLogoutDialog((Context) activity);
        } else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
