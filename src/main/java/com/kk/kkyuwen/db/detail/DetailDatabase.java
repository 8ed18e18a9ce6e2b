/*
 * Gives lazy, read-only access to the detail dictionary file detail_yuwen.db in the cache dict
 * directory through one shared instance. Each query method first calls open(), which opens the
 * file once and keeps the handle and its user_version until close(). The queries then pass that
 * handle to CizuStyleDao, ZiStyleDao or WordDetailDao. When the file is missing or fails to open,
 * the queries return an empty string or an empty WordDetail instead of throwing.
 */
package com.kk.kkyuwen.db.detail;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.kkyuwen.db.CorruptionReporter;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;

public class DetailDatabase {

    public static final int DB_VERSION = 1;

    /**
     * Files whose stored version is below this are reported by needsUpdate as needing an update.
     */
    public static final int DB_MIN_VERSION = 1;

    private static final String DB_FILE_NAME = "detail_yuwen.db";

    private static DetailDatabase instance;

    private SQLiteDatabase database;

    private boolean opened;

    private int version;

    private DetailDatabase() {

    }

    /**
     * The dict directory is created only on the first call, when the instance is built; later
     * calls return the same object.
     */
    public static DetailDatabase getInstance() {
        if (instance == null) {
            instance = new DetailDatabase();
            String path = UserManager.getCacheDir() + "dict/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return instance;
    }

    public String getDictDir() {
        return UserManager.getCacheDir() + "dict/";
    }

    public String getFileName() {
        return DB_FILE_NAME;
    }

    public boolean exists() {
        String dbPath = getDictDir() + getFileName();
        File f = new File(dbPath);
        return f.exists();
    }

    /**
     * With the file absent it calls DebugUtils and returns false. Otherwise getVersion returns 0
     * when opening fails, so with DB_MIN_VERSION 1 a file that is present but cannot be opened
     * also yields true.
     */
    public boolean needsUpdate() {
        boolean flag = false;
        if (exists() == false) {
            DebugUtils.throwIfDebuggableWithMessage("DetailDatabase is not Exist");
        } else if (DetailDatabase.getInstance().getVersion() < DB_MIN_VERSION) {
            flag = true;
        }
        return flag;
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    /**
     * A result of 0 means the database could not be opened, though a file whose stored version is
     * 0 gives the same result.
     */
    public int getVersion() {
        if (open() == false) {
            return 0;
        }

        return version;
    }

    public String getCizuCss(int id) {
        if (open() == false) {
            return "";
        }
        return CizuStyleDao.loadCss(database, id);
    }

    public String getZiCss(int id) {
        if (open() == false) {
            return "";
        }
        return ZiStyleDao.loadCss(database, id);
    }

    public WordDetailDao.WordDetail getWordDetail(String word, long flags) {
        if (open() == false) {
            return new WordDetailDao.WordDetail();
        }
        return WordDetailDao.queryWord(database, word, flags);
    }

    /**
     * A missing file returns false without setting opened, so the next call checks again. A failed
     * open reports the error and calls close(), which returns the state to unopened.
     */
    private boolean open() {
        if (opened == false) {
            String dbPath = getDictDir() + getFileName();
            File f = new File(dbPath);
            if (f.exists() == false) {
                return false;
            } else {
                try {
                    // older releases are opened without the corruption handler
                    if (Build.VERSION.SDK_INT <= 15) {
                        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
                    } else {
                        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY,
                                new CorruptionReporter());
                    }
                    version = database.getVersion();
                } catch (Exception e) {
                    StackTraceElement element = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
                    close();
                    return false;
                }
            }
            opened = true;
        }
        return true;
    }
}
