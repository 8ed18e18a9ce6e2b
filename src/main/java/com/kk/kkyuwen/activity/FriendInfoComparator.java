package com.kk.kkyuwen.activity;

import android.text.TextUtils;

import com.kk.kkyuwen.net.bean.FriendListResp;

import java.util.Comparator;

/**
 * Orders friends by the pinyin of their names.
 */
class FriendInfoComparator implements Comparator<FriendListResp.FriendInfoDetail> {
    private final FriendsActivity activity;

    FriendInfoComparator(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(FriendListResp.FriendInfoDetail lhs, FriendListResp.FriendInfoDetail rhs) {
        // When either side lacks pinyin, that pair is compared by plain name instead.
        if (TextUtils.isEmpty(lhs.getUnamePinyin()) || TextUtils.isEmpty(rhs.getUnamePinyin())) {
            return lhs.getUname().compareTo(rhs.getUname());
        }
        return lhs.getUnamePinyin().compareTo(rhs.getUnamePinyin());
    }
}
