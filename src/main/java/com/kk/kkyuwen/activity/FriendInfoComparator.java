/*
 * Comparator that orders friends by pinyin name, or by plain name when the pinyin is empty, for
 * sorting the friend list.
 */
package com.kk.kkyuwen.activity;

import android.text.TextUtils;

import com.kk.kkyuwen.net.bean.FriendListResp;

import java.util.Comparator;

class FriendInfoComparator implements Comparator<FriendListResp.FriendInfoDetail> {
    private final FriendsActivity activity;

    FriendInfoComparator(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(FriendListResp.FriendInfoDetail lhs, FriendListResp.FriendInfoDetail rhs) {
        // A friend that lacks pinyin is ordered by plain name instead.
        String lhsKey = TextUtils.isEmpty(lhs.getUnamePinyin()) ? lhs.getUname() : lhs.getUnamePinyin();
        String rhsKey = TextUtils.isEmpty(rhs.getUnamePinyin()) ? rhs.getUname() : rhs.getUnamePinyin();
        // String.compareTo orders by UTF-16 code units, so it is case-sensitive: "Zhao" sorts
        // before "li" because 'Z' (90) is less than 'l' (108).
        return lhsKey.compareTo(rhsKey);
    }
}
