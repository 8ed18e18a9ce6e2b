/*
 * Provides lazy, read-only access to movie.db in the cache dict directory through one shared
 * instance. getMovie and hasMovie each call open(), which opens the file once and keeps the handle
 * and its user_version until close(). They then pass that handle to MovieDao. If the file is
 * missing or will not open, getMovie returns an empty MovieRecord and hasMovie returns false.
 */
package com.kk.kkyuwen.db.movie;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.kkyuwen.db.CorruptionReporter;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;

public class MovieDatabase {

    public static final int VERSION = 2;

    /**
     * Files with a stored version under 2 are reported as needing an update. So are files that
     * cannot be opened, because getVersion then gives 0.
     */
    public static final int MIN_VERSION = 2;

    private static final String DB_FILE_NAME = "movie.db";

    private static MovieDatabase instance;

    private SQLiteDatabase database;

    private boolean opened;

    private int version;

    /**
     * The dict directory is created only when the instance is first built.
     */
    public static MovieDatabase getInstance() {
        if (instance == null) {
            instance = new MovieDatabase();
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

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    public int getVersion() {
        if (open() == false) {
            return 0;
        }

        return version;
    }

    /**
     * When the file is absent, DebugUtils is called and false is returned, because there is no
     * version to check.
     */
    public boolean needsUpdate() {
        boolean flag = false;
        if (exists() == false) {
            DebugUtils.throwIfDebuggableWithMessage("MovieDatabase is not Exist");
        } else if (MovieDatabase.getInstance().getVersion() < MIN_VERSION) {
            flag = true;
        }
        return flag;
    }

    public MovieDao.MovieRecord getMovie(int id, long flags) {
        if (open() == false) {
            return new MovieDao.MovieRecord();
        }
        return MovieDao.queryMovie(database, id, flags);
    }

    /**
     * False can mean either that the id is absent or that the database could not be opened.
     */
    public boolean hasMovie(int id) {
        if (open() == false) {
            return false;
        }
        return MovieDao.existsMovie(database, id);
    }

    /**
     * A missing file leaves opened false, so later calls try again. On failure, close() runs
     * before the report so the handle and flag are reset. A null handle after opening also returns
     * false without marking the database open.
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
                    close();
                    StackTraceElement element = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.getMessage());
                    return false;
                }
                if (database == null) {
                    return false;
                }
            }
            opened = true;
        }
        return true;
    }
}
