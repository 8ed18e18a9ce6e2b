package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.entity.MakeFriendRet;

/**
 * The relation after a friend action: data.status 1 none, 2 requested, 3 friends (Gson).
 */
public class FriendRelationResp extends Resp {
    private MakeFriendRet data;

    public MakeFriendRet getData() {
        return data;
    }
}
