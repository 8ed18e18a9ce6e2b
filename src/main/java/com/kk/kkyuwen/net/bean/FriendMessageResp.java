package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.entity.FriendMessage;

import java.util.List;

/**
 * A page of friend requests (Gson).
 */
public class FriendMessageResp extends Resp {
    private List<FriendMessage> data;

    public List<FriendMessage> getData() {
        return data;
    }
}
