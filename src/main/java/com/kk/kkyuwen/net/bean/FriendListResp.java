/*
 * Gson fills the status and message inherited from Resp, plus a list of entries that each carry an
 * id, a name, the name's pinyin and a thumbnail. data stays null when the answer carries no list.
 */
package com.kk.kkyuwen.net.bean;

import java.util.List;

/**
 * A page of friends or of found users (Gson).
 */
public class FriendListResp extends Resp {
    private List<FriendInfoDetail> data;

    public List<FriendInfoDetail> getData() {
        return data;
    }

    public static class FriendInfoDetail {
        private String uid;
        private String uname;
        private String unamePinyin;
        private String thumb;

        public String getUid() { return uid; }
        public String getUname() { return uname; }
        public String getUnamePinyin() { return unamePinyin; }
        public String getThumb() { return thumb; }
    }
}
