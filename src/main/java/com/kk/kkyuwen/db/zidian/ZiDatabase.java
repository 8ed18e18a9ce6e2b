/*
 * Gives read-only access to the character dictionary file zidian_yuwen.db in the dict folder of
 * the user cache directory, through a single lazily created instance. Every lookup first calls
 * openDb, which opens the file once and keeps the handle until close. The SQL itself lives in
 * ZiTable, which receives the open handle. When the file is absent or can't be opened, lookups
 * return an empty Info, an empty list or map, or a null cursor instead of throwing.
 */
package com.kk.kkyuwen.db.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.kkyuwen.db.CorruptionReporter;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.FileChecksum;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZiDatabase {

    private static final String DB_NAME = "zidian_yuwen.db";

    private static final int MAX_QUERY_ARGS = 999;
    private static ZiDatabase sInstance;

    private SQLiteDatabase database;

    /**
     * Set after a successful open so that openDb skips reopening; close clears it.
     */
    private boolean opened = false;
    private int version;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ZiDatabase() {
    }

    public String getDictDir() {
        return UserManager.getCacheDir() + "dict/";
    }

    public String getDbName() {
        return DB_NAME;
    }

    /**
     * The dict directory is created only on the first call; later calls return the cached
     * instance.
     */
    public static ZiDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new ZiDatabase();

            String dictDir = UserManager.getCacheDir() + "dict/";
            File file = new File(dictDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return sInstance;
    }

    public boolean isDbExists() {
        String path = getDictDir() + DB_NAME;
        File file = new File(path);

        return file.exists();
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    /**
     * Returns the file's stored user_version, or 0 when the file can't be opened.
     */
    public int getVersion() {
        return openDb() ? version : 0;
    }

    /**
     * Returns the CRC value that FileChecksum.computeFileCrc gives for the database file's path.
     */
    public long getDbSize() {
        return FileChecksum.computeFileCrc(getDictDir() + DB_NAME);
    }

    /**
     * Returns a new empty Info rather than null when the database can't be opened; the two Info
     * lookups below fall back the same way.
     */
    public ZiTable.Info getInfoById(int characterId, long flags) {
        ZiTable.Info rt;
        if (openDb()) {
            rt = ZiTable.queryById(database, characterId, flags);
        } else {
            rt = new ZiTable.Info();
        }
        return rt;
    }

    public ZiTable.Info getInfoByIdAndType(int characterId, long flags, int type) {
        ZiTable.Info rt;
        if (openDb()) {
            rt = ZiTable.queryByIdAndMinZipin(database, characterId, flags, type);
        } else {
            rt = new ZiTable.Info();
        }
        return rt;
    }

    public ZiTable.Info getInfoByWord(String character, long flags) {
        ZiTable.Info rt;
        if (openDb()) {
            rt = ZiTable.queryByCharacter(database, character, flags);
        } else {
            rt = new ZiTable.Info();
        }
        return rt;
    }

    /**
     * Returns an empty HashMap when the database can't be opened.
     */
    public Map<String, Integer> getIndexMap(List<String> columns) {
        Map<String, Integer> rt;
        if (openDb()) {
            rt = ZiTable.queryTotalStrokesMap(database, columns);
        } else {
            rt = new HashMap<String, Integer>();
        }
        return rt;
    }

    /**
     * Falls back to an empty list with capacity 0 when the database can't be opened; the two list
     * lookups below do the same.
     */
    public List<ZiTable.Info> getInfosByKey(String key, int type, long flags) {
        List<ZiTable.Info> rt;

        if (openDb()) {
            rt = ZiTable.queryByPinyinPrefix(
                    database, key, type, flags);
        } else {
            rt = new ArrayList<ZiTable.Info>(0);
        }
        return rt;
    }

    public List<ZiTable.Info> getInfosByKeyFiltered(String key, int type, long flags) {
        List<ZiTable.Info> rt;

        if (openDb()) {
            rt = ZiTable.queryByRadical(
                    database, key, type, flags);
        } else {
            rt = new ArrayList<ZiTable.Info>(0);
        }
        return rt;
    }

    public List<ZiTable.Info> getInfosByWordId(String key, long flags) {
        List<ZiTable.Info> rt;

        if (openDb()) {
            rt = ZiTable.queryByCharacters(
                    database, key, flags);
        } else {
            rt = new ArrayList<ZiTable.Info>(0);
        }
        return rt;
    }

    /**
     * Returns null when the database can't be opened, so callers must check the result before
     * reading from it.
     */
    public Cursor queryCursor(String sql, String[] parmas) {
        Cursor rt = null;
        if (openDb()) {
            rt =  ZiTable.rawQuery(database, sql, parmas);
        }
        return rt;
    }

    /**
     * Hands the statement to ZiTable.execSql on the cached handle; nothing runs when the file
     * can't be opened.
     */
    public void clearWord(String sql) {
        if (openDb()) {
            ZiTable.execSql(database, sql);
        }
    }

    /**
     * Groups similar entries by reading. For an Info found in the database (rowId non-zero), the
     * pinyin field is split on '#' and each part is queried with querySimilarPinyin, so pinyin
     * "a#b" yields up to two keys, a and b. Readings whose result is null or empty are left out,
     * and the LinkedHashMap keeps the split order. An unopened database or a rowId of 0 gives an
     * empty map; pinyin must be non-null whenever rowId is set.
     */
    public LinkedHashMap<String, List<ZiTable.Info>> getInfosBySplitFields(ZiTable.Info info, int maxWordFen, long flags) {
        LinkedHashMap<String, List<ZiTable.Info>> rt = new LinkedHashMap<String, List<ZiTable.Info>>();

        if (openDb()) {
           if (info.rowId != 0) {
               String[] pinyins = info.pinyin.split("#");
               for (String pinyin : pinyins) {
                   List<ZiTable.Info> infos = ZiTable.querySimilarPinyin(database, info.rowId, pinyin, maxWordFen, flags);
                   if (infos != null && infos.size() != 0) {
                       rt.put(pinyin, infos);
                   }
               }
           }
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
                    // API level 15 and below opens the database without an error handler; newer
                    // levels pass a CorruptionReporter.
                    if (Build.VERSION.SDK_INT <= 15) {
                        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                    } else {
                        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY,
                                new CorruptionReporter());
                    }
                    version = database.getVersion();
                } catch (Exception e) {
                    // Element 0 of a new Throwable's trace is this method, so the report carries
                    // this file's name and line.
                    StackTraceElement ste = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
                    // Resets the handle and the flag so that the next call tries the open again.
                    close();
                    return false;
                }

                opened = true;
            } else {
                rt = false;
            }
        }
        return rt;
    }
}
