package com.kk.kkyuwen.entity;

/**
 * A friend request message from the server (Gson): who sent it and its status.
 */
public class FriendMessage {
    private String uid;
    private String uname;
    private String thumb;
    private int status;

    public String getUid() { return uid; }
    public String getUname() { return uname; }
    public String getThumb() { return thumb; }
    public int getStatus() { return status; }
}
