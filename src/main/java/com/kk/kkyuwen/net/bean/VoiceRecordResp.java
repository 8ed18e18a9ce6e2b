/*
 * Holds one voice record read from JSON by Gson, with counters and a praise flag that can be
 * changed locally after loading. Most fields map by their own names. The seven annotated fields
 * also accept a short key when reading, while writing always uses the long name. The praise state
 * lives in praiseByMe as 1 or 0, and setPraised, isPraised and cumulationPraise read or update it
 * and the praise count.
 */
package com.kk.kkyuwen.net.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Plain bean that does not extend Resp. The JSON sample below shows the record's shape; its short
 * keys (pid, gid, bid, tid, pname, gname, bname) are read as the fields' alternates.
 */
public class VoiceRecordResp {
    /**
     * { "vid": ..., "uid": ..., "kewenNo": "9130100101", "uname": ..., "thumb": ..., "uschool": ...,
     * "pname": "人教版", "gname": "高一", "bname": "必修1", "vname": "春望", "voice": ...,
     * "time": 30, "status": "2", "status": "2", "pid": 1, "gid": 1, "bid": 2, "tid": 31 }
     */
    private String vid;
    private String uid;
    /**
     * kewen is an int filled from a kewen key; the text code under the kewenNo key is kept apart
     * in kewenNo.
     */
    private int kewen;
    private String uname;
    private String thumb;
    private String uschool;
    private String vname;
    private String voice;
    private long time;
    private int status;
    private int playCount;
    private int praise;
    private int praiseByMe;
    /**
     * When both pressId and pid appear in one object, Gson keeps whichever it reads last.
     */
    @SerializedName(value = "pressId", alternate = "pid")
    private int pressId;
    @SerializedName(value = "gradeId", alternate = "gid")
    private int gradeId;
    @SerializedName(value = "bookId", alternate = "bid")
    private int bookId;
    @SerializedName(value = "termId", alternate = "tid")
    private int termId;
    @SerializedName(value = "pressName", alternate = "pname")
    private String pressName;
    @SerializedName(value = "gradeName", alternate = "gname")
    private String gradeName;
    /**
     * termName takes its alternate from bname, while termId takes tid and bookId takes bid, so a
     * record's bname value lands here.
     */
    @SerializedName(value = "termName", alternate = "bname")
    private String termName;
    private String kewenNo;
    /**
     * These are instance fields rather than static ones, so each record carries them and Gson
     * includes them when it writes the record.
     */
    public final int PRAISEBYME_TRUE = 1;
    public final int PRAISEBYME_FALSE = 0;

    public int getPraiseByMe() {
        return praiseByMe;
    }

    public void setPraiseByMe(int praiseByMe) {
        this.praiseByMe = praiseByMe;
    }

    /**
     * Stores true as 1 and false as 0; the praise count is left as it is.
     */
    public void setPraised(boolean praisedByMe) {
        if (praisedByMe) {
            this.praiseByMe = PRAISEBYME_TRUE;
        } else {
            this.praiseByMe = PRAISEBYME_FALSE;
        }
    }

    /**
     * Only the value 1 counts as praised; 0 and any other number, such as 2, give false.
     */
    public boolean isPraised() {
        if (praiseByMe == PRAISEBYME_TRUE) {
            return true;
        } else if (praiseByMe == PRAISEBYME_FALSE) {
            return false;
        }
        return false;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    /**
     * Adds one to praise and leaves praiseByMe unchanged, so setting the flag is a separate call.
     * At Integer.MAX_VALUE the count wraps to Integer.MIN_VALUE.
     */
    public void cumulationPraise() {
        this.praise++;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getKewen() {
        return kewen;
    }

    public void setKewen(int kewen) {
        this.kewen = kewen;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUschool() {
        return uschool;
    }

    public void setUschool(String uschool) {
        this.uschool = uschool;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getPressId() {
        return pressId;
    }

    /**
     * The parameter pid is stored in pressId, the same field the pid JSON key fills.
     */
    public void setPressId(int pid) {
        this.pressId = pid;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gid) {
        this.gradeId = gid;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getTermId() {
        return termId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    public String getPressName() {
        return pressName;
    }

    public void setPressName(String pressName) {
        this.pressName = pressName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getKewenNo() {
        return kewenNo;
    }

    public void setKewenNo(String kewenNo) {
        this.kewenNo = kewenNo;
    }
}
