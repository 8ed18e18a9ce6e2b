package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.entity.MakeFriendRet;

/**
 * The reply to a friend request (Gson).
 */
public class MakeFriendRetResp extends Resp {
    private MakeFriendRet data;

    public MakeFriendRet getData() {
        return data;
    }
}
