/*
 * Stores and reads lesson-text recordings through the content provider at
 * DictProvider.LOCAL_RECORD_URI. Each row holds the lesson id, a display name, the local file
 * path, the duration, the record time, and the vid and sha values filled in after upload. Every
 * method is static and takes a Context only to reach its ContentResolver, so callers need no
 * instance. The row id that insertAndGetId returns is the key that updateServerInfo and deleteById
 * expect. Exceptions are caught and sent to Analytics.onErrorReport, so callers only ever see an
 * empty list, false or 0.
 */
package com.kk.kkyuwen.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.log.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Access database storing local recordings
 */
public class LocalRecordTable {
    private static final String TAG = "LocalRecordTable";

    public static final String TABLE_NAME = "local_record";
    private static final String ID_COLUMN = "_id";
    /* 课文id */
    private static final String KEWEN_ID_COLUMN = "kewen_id";
    /* 重命名 */
    private static final String RENAME_COLUMN = "rename";
    /* 本地的文件 */
    private static final String LOCAL_FILE_COLUMN = "local_file";
    /* 录音时长 */
    private static final String RECORD_DURATION_COLUMN = "record_duration";
    /* 录音时间 */
    private static final String RECORD_TIME_COLUMN = "record_time";

    /* 上传服务器后的vid */
    private static final String VID_VALUE_COLUMN = "vid_value";
    /* 上传服务器后的sha */
    private static final String SHA_VALUE_COLUMN = "sha_value";

    /**
     * Schema for the table. _id uses AUTOINCREMENT, so ids of deleted rows are never handed out
     * again. record_time is TEXT, so the DESC ordering used by both readers compares strings, not
     * dates.
     */
    public static final String CREATE_TABLE_SQL =
        "CREATE TABLE IF NOT EXISTS " + "\"" + TABLE_NAME + "\"" + "( "
                + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEWEN_ID_COLUMN + " INTEGER, "
                + RENAME_COLUMN + " TEXT, "
                + LOCAL_FILE_COLUMN + " TEXT, "
                + RECORD_DURATION_COLUMN + " INTEGER, "
                + RECORD_TIME_COLUMN + " TEXT, "
                + VID_VALUE_COLUMN + " TEXT, "
                + SHA_VALUE_COLUMN + " TEXT)";
    
    /**
     * Read all the local records, return the list in DESC
     */
    public static List<LocalRecordInfo> getAll(Context context) {
        // This list is returned empty when the cursor is null, has no rows, or the query throws.
        List<LocalRecordInfo> items = new ArrayList<LocalRecordInfo>();
        // The order of this array does not matter when reading, because each column index is
        // looked up by name below.
        String[] projection = new String[] {
        		                            ID_COLUMN, 
		                                KEWEN_ID_COLUMN,
		                                RENAME_COLUMN,
		                                LOCAL_FILE_COLUMN,
		                                RECORD_DURATION_COLUMN,
		                                RECORD_TIME_COLUMN,
		                                VID_VALUE_COLUMN,
                                        SHA_VALUE_COLUMN
                                        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.LOCAL_RECORD_URI,
                    projection,
                    null,
                    null,
                    RECORD_TIME_COLUMN + " DESC");
            // The row count is checked first because the do/while reads the current row before it
            // ever calls moveToNext, and that read would fail on an empty cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int idIndex = cursor.getColumnIndex(ID_COLUMN);
                final int kewenIdIndex = cursor.getColumnIndex(KEWEN_ID_COLUMN);
                final int renameIndex = cursor.getColumnIndex(RENAME_COLUMN);
                final int localFileIndex = cursor.getColumnIndex(LOCAL_FILE_COLUMN);
                final int recordDurationIndex = cursor.getColumnIndex(RECORD_DURATION_COLUMN);
                final int recordTimeIndex = cursor.getColumnIndex(RECORD_TIME_COLUMN);
                final int vidValueIndex = cursor.getColumnIndex(VID_VALUE_COLUMN);
                final int shaValueIndex = cursor.getColumnIndex(SHA_VALUE_COLUMN);

                // Rows arrive in descending string order of record_time, not time order. For
                // example, "9:05" sorts above "10:00" because '9' is greater than '1', so the
                // stored times must be written in a form that sorts as text.
                do {
                    LocalRecordInfo item = new LocalRecordInfo();
                    item.mId = cursor.getInt(idIndex);
                    item.mKewenId = cursor.getInt(kewenIdIndex);
                    item.rename = cursor.getString(renameIndex);
                    item.localFile = cursor.getString(localFileIndex);
                    item.recordDuration = cursor.getInt(recordDurationIndex);
                    item.recordTime = cursor.getString(recordTimeIndex);
                    item.serverVid = cursor.getString(vidValueIndex);
                    item.serverSha = cursor.getString(shaValueIndex);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // elements[0] is the frame where this new Throwable is built. The report therefore
            // names this handler's file and line, with the caught exception's text as the message.
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReport(className + ":" + line, e.toString());
        } finally {
            // Closing in finally releases the cursor whether the loop finished normally or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
    
    /**
     * Read the local records of one kewen, return the list in DESC
     */
    public static List<LocalRecordInfo> getByKewenId(Context context, int kewenId) {
        List<LocalRecordInfo> items = new ArrayList<LocalRecordInfo>();
        String[] projection = new String[] {
                                            ID_COLUMN, 
                                            KEWEN_ID_COLUMN,
                                            RENAME_COLUMN,
                                            LOCAL_FILE_COLUMN,
                                            RECORD_DURATION_COLUMN,
                                            RECORD_TIME_COLUMN,
                                            VID_VALUE_COLUMN,
                                            SHA_VALUE_COLUMN
                                            };
        // kewenId is an int, so concatenation yields a literal such as kewen_id=42 that needs no
        // quoting or escaping.
        String selection = KEWEN_ID_COLUMN + "=" + kewenId;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.LOCAL_RECORD_URI,
                    projection,
                    selection,
                    null,
                    RECORD_TIME_COLUMN + " DESC");
            // The same read pattern as getAll is used, limited to one lesson. A lesson with no
            // recordings gives an empty list, not null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int idIndex = cursor.getColumnIndex(ID_COLUMN);
                final int kewenIdIndex = cursor.getColumnIndex(KEWEN_ID_COLUMN);
                final int renameIndex = cursor.getColumnIndex(RENAME_COLUMN);
                final int localFileIndex = cursor.getColumnIndex(LOCAL_FILE_COLUMN);
                final int recordDurationIndex = cursor.getColumnIndex(RECORD_DURATION_COLUMN);
                final int recordTimeIndex = cursor.getColumnIndex(RECORD_TIME_COLUMN);
                final int vidValueIndex = cursor.getColumnIndex(VID_VALUE_COLUMN);
                final int shaValueIndex = cursor.getColumnIndex(SHA_VALUE_COLUMN);

                do {
                    LocalRecordInfo item = new LocalRecordInfo();
                    item.mId = cursor.getInt(idIndex);
                    item.mKewenId = cursor.getInt(kewenIdIndex);
                    item.rename = cursor.getString(renameIndex);
                    item.localFile = cursor.getString(localFileIndex);
                    item.recordDuration = cursor.getInt(recordDurationIndex);
                    item.recordTime = cursor.getString(recordTimeIndex);
                    item.serverVid = cursor.getString(vidValueIndex);
                    item.serverSha = cursor.getString(shaValueIndex);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReport(className + ":" + line, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Add a new local record to the database
     */
    public static boolean insert(Context context, LocalRecordInfo info) {
        boolean ret = false;
        // A row is written only for a positive lesson id and a path that names a file present on
        // disk at this moment. Otherwise false is returned without touching the provider.
        if (info == null || info.mKewenId <= 0 || TextUtils.isEmpty(info.localFile) || !new File(info.localFile).exists()) {
            return false;
        }
        
        try {
            ContentResolver db = context.getContentResolver();
            // Insert the record
            ContentValues values = new ContentValues();
            values.put(KEWEN_ID_COLUMN, info.mKewenId);
            values.put(RENAME_COLUMN, info.rename);
            values.put(LOCAL_FILE_COLUMN, info.localFile);
            values.put(RECORD_DURATION_COLUMN, info.recordDuration);
            values.put(RECORD_TIME_COLUMN,  info.recordTime);
            values.put(VID_VALUE_COLUMN, info.serverVid);
            values.put(SHA_VALUE_COLUMN, info.serverSha);

            // A null Uri from the provider means no row was written, so ret stays false.
            Uri uri = db.insert(DictProvider.LOCAL_RECORD_URI, values);
            if (uri != null) {
                ret = true;
                Log.d(TAG, "add Local record ret=" + ret);
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReport(className + ":" + line, e.toString());
        }
        return ret;
    }
    
    /**
     * Add a new local record to the database and return its row id
     */
    public static int insertAndGetId(Context context, LocalRecordInfo info) {
        // 0 doubles as the failure value. This works because SQLite AUTOINCREMENT ids start at 1,
        // so no real row ever has id 0.
        int id = 0;
        // The guard is the same as in insert, so an invalid record returns 0 here where insert
        // returns false.
        if (info == null || info.mKewenId <= 0 || TextUtils.isEmpty(info.localFile) || !new File(info.localFile).exists()) {
            return id;
        }
        
        try {
            ContentResolver db = context.getContentResolver();
            // Insert the record
            ContentValues values = new ContentValues();
            values.put(KEWEN_ID_COLUMN, info.mKewenId);
            values.put(RENAME_COLUMN, info.rename);
            values.put(LOCAL_FILE_COLUMN, info.localFile);
            values.put(RECORD_DURATION_COLUMN, info.recordDuration);
            values.put(RECORD_TIME_COLUMN,  info.recordTime);
            values.put(VID_VALUE_COLUMN, info.serverVid);
            values.put(SHA_VALUE_COLUMN, info.serverSha);

            Uri uri = db.insert(DictProvider.LOCAL_RECORD_URI, values);
            if (uri != null) {
                String strUri = uri.toString();
                // The row id is taken from the text after the last '/' of the returned Uri; a Uri
                // ending in /15 gives 15. A non-numeric tail makes parseInt throw, which the catch
                // below reports, and id stays 0.
                String idStr = strUri.substring(strUri.lastIndexOf("/") + 1, strUri.length());
                id = Integer.parseInt(idStr);
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReport(className + ":" + line, e.toString());
        }
        return id;
    }

    /**
     * Update the server info of a local record in the database
     */
    public static boolean updateServerInfo(Context context, int id, String vid, String sha) {
        boolean ret = false;
        if (!TextUtils.isEmpty(vid)) { // 只有VID不为空的时候才更新
            // id is the _id value, such as the one insertAndGetId returns.
            String whereClause = "_id=" + id;
            ContentValues values = new ContentValues();
            values.put(VID_VALUE_COLUMN, vid);
            // Only vid is checked above, so sha is written even when it is null or empty,
            // replacing any earlier value.
            values.put(SHA_VALUE_COLUMN, sha);
            
            int result = 0;
            try {
                result = context.getContentResolver().update(DictProvider.LOCAL_RECORD_URI, values, whereClause, null);
            } catch (Exception e) {
                StackTraceElement[] elements = new Throwable().getStackTrace();
                String className = elements[0].getFileName();
                int line = elements[0].getLineNumber();
                Analytics.onErrorReport(className + ":" + line, e.toString());
            }
            // False is returned both when no row has this id and when update threw, because result
            // stays 0 in either case.
            if (result > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Delete one item from the database
     */
    public static boolean deleteByRecordTime(Context context, int kewenId, String recordTime) {
        boolean ret = false;
        try {
            // escape single quotes so the value cannot break out of the SQL literal
            String escapedTime = recordTime == null ? null : recordTime.replace("'", "''");
            // Matches only rows of this lesson that have exactly this time text. For example,
            // kewenId 3 and time 12'30 give kewen_id=3 AND record_time='12''30'. Every row that
            // matches is deleted, not just one.
            String whereClause = KEWEN_ID_COLUMN + "=" + kewenId + " AND " + RECORD_TIME_COLUMN + "='" + escapedTime + "'";

            int result = context.getContentResolver().delete(DictProvider.LOCAL_RECORD_URI, whereClause, null);
            // result counts the deleted rows, so any number above zero reports success.
            if (result > 0) {
                ret = true;
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReport(className + ":" + line, e.toString());
        }
        return ret;
    }
    
    /**
     * Delete one item from the database
     */
    public static boolean deleteById(Context context, int id) {
        boolean ret = false;
        try {
            // _id is the primary key, so at most one row is removed.
            String whereClause = ID_COLUMN + "=" + id;

            int result = context.getContentResolver().delete(DictProvider.LOCAL_RECORD_URI, whereClause, null);
            if (result > 0) {
                ret = true;
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReport(className + ":" + line, e.toString());
        }
        return ret;
    }
}
