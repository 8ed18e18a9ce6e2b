/*
 * Keeps one process-wide handle on the read-aloud SQLite file in the cache dict folder and passes
 * lookups on to AloudRecords. getInstance creates that folder on first use. Every query method
 * first calls ensureOpen, which opens the file read-only once and caches its user version. The
 * handle stays open until close resets it. When the file is missing or cannot be opened, queries
 * return empty results and the version reads as 0.
 */
package com.kk.kkyuwen.db.aloud;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.kkyuwen.db.CorruptionReporter;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;

// -----------------------------------------------------------------------------
// 朗读库外观：封装路径/初始化，并暴露表查询接口
// -----------------------------------------------------------------------------
// 通过这个外观统一管理朗读库的路径与版本信息，上层只关心调用
// 可打开的 SQLite 库数据库：dict/aloud.db
public class AloudDatabase {

    // 数据库文件名
    private static final String DB_FILE_NAME = "aloud.db";

    /**
     * Created lazily by getInstance and shared by all callers; it is never cleared, so close only
     * releases the SQLite handle while this object stays.
     */
    private static AloudDatabase instance;

    private SQLiteDatabase database;
    /**
     * Set only after a successful open; while it is false, each public call retries ensureOpen, so
     * a file that appears later is picked up.
     */
    private boolean initialized;

    /**
     * The database's user version, read once at open time; it keeps that value until close and the
     * next open.
     */
    private int version;

    // 获取单例（首次访问时确保目录存在）
    public static AloudDatabase getInstance() {
        if (instance == null) {
            instance = new AloudDatabase();
            // This path must match getDictPath, which ensureOpen uses to locate aloud.db.
            String dictPath = UserManager.getCacheDir()+"dict/";
            File rootFile = new File(dictPath);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
        }
        return instance;
    }

    // 获取库字典目录
    public String getDictPath() {
        return UserManager.getCacheDir()+"dict/";
    }

    // 获取库数据库文件名
    public String getDbFileName() {
        return DB_FILE_NAME;
    }

    // 判断数据库是否存在
    public boolean isDatabaseExist() {
        String dbPath = getDictPath() + getDbFileName();
        return new File(dbPath).exists();
    }

    // 关闭数据库
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        // Clearing the flag makes the next query reopen the file and reread the version.
        initialized = false;
    }

    // 获取版本号（必要时打开数据库）
    public int getVersion() {
        if (!ensureOpen()) {
            return 0;
        }
        return version;
    }

    public final static int OPEN_MODE_READ_COPY = 0x01;
    public final static int OPEN_MODE_READ = 0x01;

    // 暴露 Dao 查询
    public AloudRecords.AloudRow queryAloud(int kewenId, long fields) {
        // If the file cannot be opened, a fresh row comes back with id and kewenId 0 and data
        // null, so callers cannot tell it from a missing record.
        if (!ensureOpen()) { return new AloudRecords.AloudRow(); }
        // queryRow always adds FLAG_ID to fields, so the row id is read even when it was not asked
        // for.
        return AloudRecords.queryRow(database, kewenId, fields);
    }
    public boolean hasAloud(int kewenId) {if (!ensureOpen()) { return false; }
        return AloudRecords.hasRow(database, kewenId); }

    /**
     * Returns false when the file is absent, after the debug-only throw helper runs. Returns true
     * when the file exists but its version is below 1, which includes a failed open, since
     * getVersion then falls back to 0.
     */
    public boolean isUnversioned() {
        boolean needCreate = false;
        if (!isDatabaseExist()) {
            DebugUtils.throwIfDebuggableWithMessage("AloudDatabase is not Exist");
        } else {
            needCreate = (AloudDatabase.getInstance().getVersion() < 1);
        }
        return needCreate;
    }
    // 判断是否需要重建数据库
    public boolean needsRebuild() {
        // Reaches the same result as isUnversioned by the same steps.
        boolean needCreate = false;
        if (!isDatabaseExist()) {
            DebugUtils.throwIfDebuggableWithMessage("AloudDatabase is not Exist");
        } else {
            needCreate = (AloudDatabase.getInstance().getVersion() < 1);
        }
        return needCreate;
    }

    // 必要时打开 SQLite
    private boolean ensureOpen() {
        if (!initialized) {
            String dbPath = getDictPath() + getDbFileName();
            File f = new File(dbPath);
            if (!f.exists()) {
                return false;
            }

            // 打开数据库并保存为成员变量
            try {
                int curApiVersion = Build.VERSION.SDK_INT;
                // API levels 15 and lower use the overload without an error handler; newer levels
                // pass a CorruptionReporter as the DatabaseErrorHandler.
                if (curApiVersion <= 15) {
                    database = SQLiteDatabase.openDatabase(dbPath, null,
                            SQLiteDatabase.OPEN_READONLY);
                } else {
                    DatabaseErrorHandler handler = new CorruptionReporter();
                    database = SQLiteDatabase.openDatabase(dbPath,
                            null, SQLiteDatabase.OPEN_READONLY, handler);
                }
                version = database.getVersion();
            } catch (Exception ex) {
                // Element 0 of a fresh Throwable is this method's own frame, so the report carries
                // this file name and line along with the exception text.
                StackTraceElement traceElement = ((new Throwable())
                        .getStackTrace())[0];
                Analytics.onErrorReport(traceElement.getFileName() + ":"
                                + traceElement.getLineNumber(),
                        ex.toString());
                // close resets the handle and the flag, so the next call tries the open again from
                // scratch.
                close();
                return false;
            }

            if (database == null) {
                return false;
            }

            initialized = true;
        }
        return true;
    }

}
