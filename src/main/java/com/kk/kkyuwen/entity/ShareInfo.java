package com.kk.kkyuwen.entity;

/**
 * What a shared recording needs: its owner, its voice id and its lesson.
 */
public class ShareInfo {
    private final String uid;
    private final String uname;
    private final String vid;
    private final int kewenId;

    public ShareInfo(String uid, String uname, String vid, int kewenId) {
        this.uid = uid;
        this.uname = uname;
        this.vid = vid;
        this.kewenId = kewenId;
    }

    public String getUid() { return uid; }
    public String getUname() { return uname; }
    public String getVid() { return vid; }
    public int getKewenId() { return kewenId; }
}
