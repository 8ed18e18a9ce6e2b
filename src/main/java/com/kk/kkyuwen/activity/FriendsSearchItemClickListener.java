/*
 * Item click handler for the friend search results that opens the clicked user's info by name and
 * uid; a row whose item is null is ignored.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.kkyuwen.net.bean.FriendListResp;

class FriendsSearchItemClickListener implements AdapterView.OnItemClickListener {
    private final FriendsSearchActivity activity;

    FriendsSearchItemClickListener(FriendsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendListResp.FriendInfoDetail detail = (FriendListResp.FriendInfoDetail) parent.getItemAtPosition(position);
        if (detail != null) {
            activity.openUserInfo(detail.getUname(), detail.getUid());
        }
    }
}
