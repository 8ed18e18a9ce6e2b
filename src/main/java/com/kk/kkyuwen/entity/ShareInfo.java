package com.kk.kkyuwen.entity;

/**
 * Who read which lesson, and the released recording's id, for a share link.
 */
public class ShareInfo {
    private final String uid;
    private final String vid;
    private final String uname;
    private final int kewenId;

    public ShareInfo(String uid, String vid, String uname, int kewenId) {
        this.uid = uid;
        this.vid = vid;
        this.uname = uname;
        this.kewenId = kewenId;
    }

    public String getUid() {
        return uid;
    }

    public String getVid() {
        return vid;
    }

    public String getUname() {
        return uname;
    }

    public int getKewenId() {
        return kewenId;
    }
}
