/*
 * Item click handler for the friend list that reads the clicked friend from the adapter view and
 * opens that user's info by name and uid.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.kkyuwen.net.bean.FriendListResp;

class FriendsItemClickListener implements AdapterView.OnItemClickListener {
    private final FriendsActivity activity;

    FriendsItemClickListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendListResp.FriendInfoDetail detail = (FriendListResp.FriendInfoDetail) parent.getItemAtPosition(position);
        // A position whose item is null opens nothing.
        if (detail != null) {
            activity.openUserInfo(detail.getUname(), detail.getUid());
        }
    }
}
