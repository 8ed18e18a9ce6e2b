/*
 * Holds one recordings-list row in public fields, so callers can set them without the getters. A
 * local take and a released one share this type and differ only in which of mId and vid is set.
 * setUid is the only setter; the remaining accessors just read the voice url, owner, lesson, book,
 * voice id and owner name.
 */
package com.kk.kkyuwen.entity;

import com.kk.kkyuwen.media.AudioPlayer;

/**
 * One row of a recordings list: a local take (mId set, vid empty) or a released one (vid set).
 */
public class MyReleaseRecordInfo {
    public int mId;
    public int mKewenId;
    public int status;
    public int praise;
    public int playCount;
    public int bookId;
    public int gradeId;
    public String vid;
    public String uid;
    public String uname;
    public String voiceUrl;
    public String rename;
    public String thumb;
    public long recordTime;
    public boolean isPraised;
    public AudioPlayer.PlayItem mPoemPlayInfo;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getmKewenId() {
        return mKewenId;
    }

    public int getBookId() {
        return bookId;
    }

    public String getVid() {
        return vid;
    }

    public String getUname() {
        return uname;
    }
}
