/*
 * Gives read-only, lazily opened access to the voice.db file in the dict folder of the user cache
 * directory, through one shared instance. Every query method first calls openDb, which opens the
 * file once and keeps the handle and its stored version until close resets both. When the file is
 * missing or fails to open, queries fall back to an empty record, false or zero instead of
 * throwing. The row lookups themselves are delegated to VoiceTable, which receives the open
 * handle.
 */
package com.kk.kkyuwen.db.voice;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.kkyuwen.db.CorruptionReporter;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.util.List;

public class VoiceDatabase {

    private static final String DB_NAME = "voice.db";

    /**
     * Lowest stored version that counts as a filled database; isDbEmpty treats anything below it,
     * including the 0 that getVersion returns on a failed open, as empty.
     */
    public static final int DEFAULT_VERSION = 1;

    public final static int VERSION_CODE = 1;

    private static VoiceDatabase sInstance;

    private SQLiteDatabase database;

    /**
     * True only after a successful open; it lets openDb skip reopening until close clears it.
     */
    private boolean opened = false;
    /**
     * The SQLite user_version read at open time; it is only meaningful while opened is true.
     */
    private int version;

    /**
     * Creates the instance on the first call and creates the dict directory if it is absent; later
     * calls return the same object without touching the disk.
     */
    public static VoiceDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceDatabase();

            String dictDir = UserManager.getCacheDir() + "dict/";
            File file = new File(dictDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return sInstance;
    }

    public String getDictDir() {
        return UserManager.getCacheDir() + "dict/";
    }

    public String getDbName() {
        return DB_NAME;
    }

    public boolean isDbExists() {
        String path = getDictDir() + DB_NAME;
        File file = new File(path);

        return file.exists();
    }

    /**
     * Also resets the opened flag, so the next query reopens the file from disk.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    /**
     * Returns 0 rather than a stored version when the file can't be opened.
     */
    public int getVersion() {
        return openDb() ? version : 0;
    }

    /**
     * Never returns null: if the database is unavailable or the lookup yields nothing, the caller
     * gets a VoiceRecord with default fields.
     */
    public VoiceTable.VoiceRecord queryWord(String pinyin, long flags) {
        VoiceTable.VoiceRecord rt = null;
        if (openDb()) {
            rt = VoiceTable.queryRecord(database, pinyin, flags);
        }

        return rt == null ? new VoiceTable.VoiceRecord() : rt;
    }

    public boolean containsWord(String pinyin) {
        if (openDb()) {
            return VoiceTable.existsRecord(database, pinyin);
        }
        return false;
    }

    /**
     * Every word is looked up even after a miss, because &= does not short-circuit. An empty list
     * gives true when the database opens, and any input gives false when it doesn't.
     */
    public boolean containsAllWords(List<String> pinyins) {
        boolean rt = false;
        if (openDb()) {
            rt = true;
            for (String pinyin : pinyins) {
                rt &= VoiceTable.existsRecord(database, pinyin);
            }
        }
        return rt;
    }

    /**
     * Returns false when the file is missing, after passing a message to DebugUtils. When the file
     * exists it returns true if its version, or the 0 from a failed open, is below
     * DEFAULT_VERSION; for example, version 0 gives true and version 1 gives false.
     */
    public boolean isDbEmpty() {
        boolean rt = false;

        if(!isDbExists()) {
            DebugUtils.throwIfDebuggableWithMessage("VoiceDatabase is not Exist");
        } else {
            int version = VoiceDatabase.getInstance().getVersion();
            rt = version < DEFAULT_VERSION;
        }

        return rt;
    }

    private boolean openDb() {
        boolean rt = true;
        if (!opened) {
            String path = getDictDir() + DB_NAME;
            File file = new File(path);
            if (file.exists()) {
                try {
                    // API level 15 and below uses the three-argument open; newer levels also pass
                    // a CorruptionReporter as the error handler.
                    if (Build.VERSION.SDK_INT <= 15) {
                        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                    } else {
                        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY,
                                new CorruptionReporter());
                    }
                    version = database.getVersion();
                } catch (Exception e) {
                    // Element 0 of a fresh Throwable's stack trace is this method, so the report
                    // is tagged with this file's name and line.
                    StackTraceElement ste = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
                    // Clearing the handle and the flag here makes a later call retry the open from
                    // scratch.
                    close();
                    return false;
                }

                if (database == null) {
                    rt = false;
                } else {
                    opened = true;
                }
            } else {
                rt = false;
            }
        }
        return rt;
    }
}
