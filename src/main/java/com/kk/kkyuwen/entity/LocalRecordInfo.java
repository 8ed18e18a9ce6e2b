/*
 * Holds the details of one local recording and its server counterpart. toString renders most
 * fields as space-separated name:value pairs and leaves out isSavedDB.
 */
package com.kk.kkyuwen.entity;

public class LocalRecordInfo {
    private static final String TAG = "LocalRecordInfo";

    public boolean isSavedDB;
    public int recordDuration;
    public int mId;
    public int mKewenId;
    public String localFile;
    public String rename;
    public String recordTime;
    public String serverVid;
    public String serverSha;

    @Override
    public String toString(){
        // The result starts with a space, for example " mId:3 mKewenId:7 ...", and null strings
        // print as null.
        String info =  " mId:" + mId;
        info += " mKewenId:" + mKewenId;
        info += " rename:" + rename;
        info += " localFile:" + localFile;
        info += " recordDuration:" + recordDuration;
        info += " recordTime:" + recordTime;
        info += " serverVid:" + serverVid;
        info += " serverSha:" + serverSha;
        return info;
    }

}
