/*
 * Reads rows of the SQLite table zi into ZiTable.Info records. Each query method turns a long bit
 * mask of FLAG_ constants into a column list through columnsFor, runs the query, and passes that
 * same list with each cursor row to readInfo, which fills only the Info fields whose columns were
 * requested. Errors are caught and reported through Analytics with the file and line of the
 * reporting statement, and the method then returns an empty Info or an empty list. Every query
 * method closes its cursor in a finally block, while rawQuery hands an open cursor to the caller
 * and execSql lets exceptions escape.
 */
package com.kk.kkyuwen.db.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers plus the nested Info record; callers in this package pass in an open
 * SQLiteDatabase, and nothing here opens or closes the database.
 */
public class ZiTable {

    /**
     * Column names of the zi table; the FLAG_ constants below select which of them a query
     * returns.
     */
    private static final String ZHENGMA_COLUMN ="zhengma";
    private static final String SIJIAO_COLUMN ="sijiao";
    private static final String BUSHOU_COLUMN ="bushou";
    private static final String JIEGOU_COLUMN ="jiegou";
    private static final String ZONGBIHUA_COLUMN ="zongbihua";
    private static final String BUWAIBIHUA_COLUMN ="buwaibihua";
    private static final String BISHUNBIANHAO_COLUMN ="bishunbianhao";
    private static final String CHAIZIBISHUN_COLUMN ="chaizibishun";
    /**
     * Each flag is a distinct power of two, so callers combine them with bitwise OR; for example
     * FLAG_ZI | FLAG_ZONGBIHUA is 2 + 4096 = 4098, and columnsFor maps that to the zi and
     * zongbihua columns.
     */
    public static final long FLAG_ID = 1;
    public static final long FLAG_ZI = 2;
    public static final long FLAG_FZI = 4;
    public static final long FLAG_PY = 8;
    public static final long FLAG_ZIPIN = 16;
    public static final long FLAG_PINYIN = 32;
    public static final long FLAG_WUBI = 64;
    public static final long FLAG_CANGJIE = 128;
    public static final long FLAG_ZHENGMA = 256;
    public static final long FLAG_SIJIAO = 512;
    public static final long FLAG_BUSHOU = 1024;
    public static final long FLAG_JIEGOU = 2048;
    public static final long FLAG_ZONGBIHUA = 4096;
    public static final long FLAG_BUWAIBIHUA = 8192;
    public static final long FLAG_BISHUNBIANHAO = 16384;
    public static final long FLAG_CHAIZIBISHUN = 32768;
    /**
     * Minus one has all 64 bits set, so every test in columnsFor passes and all sixteen columns
     * are selected.
     */
    public static final long FLAG_ALL = -1;
    private static final String TABLE_NAME = "zi";
    private static final String ID_COLUMN = "_id";
    private static final String ZI_COLUMN = "zi";
    private static final String FZI_COLUMN = "fzi";
    private static final String PY_COLUMN = "py";
    private static final String ZIPIN_COLUMN = "zipin";
    private static final String PINYIN_COLUMN = "pinyin";
    private static final String WUBI_COLUMN = "wubi";
    private static final String CANGJIE_COLUMN = "cangjie";

    /**
     * Returns the row whose _id equals id; when no row matches or the query fails, a fresh Info
     * comes back with int fields at 0 and String fields null.
     */
    static Info queryById(SQLiteDatabase db, int id, long flags) {
        Info info = new Info();
        // FLAG_ID is always ORed in so the _id column is read back into rowId; with flags =
        // FLAG_ZIPIN | FLAG_PINYIN (48) the mask becomes 49 and the columns are _id, zipin,
        // pinyin.
        List<String> queryColumns = columnsFor(flags | FLAG_ID);
        String selection = "_id=" + id;
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read; because _id is matched exactly, at most one row is
                // expected.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = readInfo(queryColumns, cursor);
                }
            }
        } catch (Exception e) {
            // Element 0 of a fresh Throwable's stack trace is this method's own frame, so the
            // report carries this file's name and the line of this statement, not the place the
            // exception came from.
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On failure info is still the empty Info created at the top, so callers get no null from
        // this method.
        return info;
    }

    /**
     * Like queryById, but the row is returned only when its zipin is at least minZipin; a row that
     * exists with a lower zipin yields the empty Info.
     */
    static Info queryByIdAndMinZipin(SQLiteDatabase db, int id, long flags, int minZipin) {
        Info info = new Info();
        List<String> queryColumns = columnsFor(flags | FLAG_ID);
        // Builds the selection as text, for example id 20013 and minZipin 3 give "_id=20013 AND
        // zipin >= 3"; both values are ints, so no quoting is needed.
        StringBuffer sb = new StringBuffer();
        sb.append(ID_COLUMN);
        sb.append("=");
        sb.append(id);
        sb.append(" AND ");
        sb.append(ZIPIN_COLUMN);
        sb.append(" >= ");
        sb.append(minZipin);
        String selection = sb.toString();
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = readInfo(queryColumns, cursor);
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Looks up a row by the text of its zi column, with FLAG_ZI forced so the matched character is
     * always read back.
     */
    static Info queryByCharacter(SQLiteDatabase db, String character, long flags) {
        Info info = new Info();
        List<String> queryColumns = columnsFor(flags | FLAG_ZI);
        // The character goes in as a bound argument rather than being pasted into the SQL, so
        // quotes in it need no escaping.
        String selection = ZI_COLUMN + "=?";
        String[] selectionArgs = new String[] { character };
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = readInfo(queryColumns, cursor);
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Fetches one row per distinct UTF-16 unit of characters, matching each unit's numeric code
     * against _id; repeated characters still yield one row each because the conditions are ORed.
     */
    static List<Info> queryByCharacters(SQLiteDatabase db, String characters, long flags) {
        List<Info> results = new ArrayList<Info>(0);
        // Null or empty input returns the empty list before any SQL is built.
        if (TextUtils.isEmpty(characters)) {
            return results;
        }
        char[] chars = characters.toCharArray();
        // Already guaranteed by the isEmpty test above; toCharArray of a non-empty string has at
        // least one element.
        if (!(chars.length > 0)) {
            return results;
        }
        List<String> queryColumns = columnsFor(flags | FLAG_ZI);
        StringBuffer selection = new StringBuffer();
        // For input "ab" this loop builds "_id='97' OR _id='98'"; the separator is skipped after
        // the last term so the clause ends cleanly.
        for (int i = 0, size = chars.length; i < size; ++i) {
            char c = chars[i];
            selection.append(ID_COLUMN);
            selection.append("='");
            // The cast writes the char's code as a decimal number; a character outside the Basic
            // Multilingual Plane arrives as two surrogate units and therefore as two separate
            // terms.
            selection.append((int)c);
            selection.append("'");
            if (i < size - 1) {
                selection.append(" OR ");
            }
        }
        // Results come back fewest total strokes first, and among equal stroke counts highest
        // zipin first, not in the order of the input string.
        String order = ZONGBIHUA_COLUMN + " ASC, " + ZIPIN_COLUMN + " DESC";
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection.toString(), null,
                    null, null, order);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The list is sized to the row count; codes with no matching row are simply
                    // absent, so the result can be shorter than the input.
                    results = new ArrayList<Info>(cursor.getCount());
                    do {
                        results.add(readInfo(queryColumns, cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns every row with at least strokes total strokes and zipin at least minZipin, ordered
     * by bushou text and then by zipin descending.
     */
    static List<Info> queryByStrokesFrom(SQLiteDatabase db, int strokes,
            int minZipin, long flags) {
        List<Info> results = new ArrayList<Info>(0);
        // A negative stroke count returns the empty list without querying.
        if (strokes < 0) {
            return results;
        }
        List<String> queryColumns = columnsFor(flags | FLAG_ZI);
        StringBuffer selection = new StringBuffer();
        selection.append(ZONGBIHUA_COLUMN);
        selection.append(" >= ");
        selection.append(strokes);
        selection.append(" AND ");
        selection.append(ZIPIN_COLUMN);
        selection.append(" >= ");
        selection.append(minZipin);
        // bushou is a text column, so ascending order follows SQLite's text collation, not stroke
        // order.
        String order = BUSHOU_COLUMN + " ASC, " + ZIPIN_COLUMN + " DESC";
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection.toString(), null,
                    null, null, order);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    results = new ArrayList<Info>(cursor.getCount());
                    do {
                        results.add(readInfo(queryColumns, cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Same as queryByStrokesFrom except the total stroke count must equal strokes exactly rather
     * than be at least strokes.
     */
    static List<Info> queryByTotalStrokes(SQLiteDatabase db, int strokes,
            int minZipin, long flags) {
        List<Info> results = new ArrayList<Info>(0);
        if (strokes < 0) {
            return results;
        }
        List<String> queryColumns = columnsFor(flags | FLAG_ZI);
        StringBuffer selection = new StringBuffer();
        selection.append(ZONGBIHUA_COLUMN);
        // For strokes 5 and minZipin 0 the clause reads "zongbihua=5 AND zipin >= 0".
        selection.append("=");
        selection.append(strokes);
        selection.append(" AND ");
        selection.append(ZIPIN_COLUMN);
        selection.append(" >= ");
        selection.append(minZipin);
        String order = BUSHOU_COLUMN + " ASC, " + ZIPIN_COLUMN + " DESC";
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection.toString(), null,
                    null, null, order);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    results = new ArrayList<Info>(cursor.getCount());
                    do {
                        results.add(readInfo(queryColumns, cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Fetches the rows whose _id equals the code that AppUtils.firstCharCode returns for each
     * candidate string; FLAG_ZI is forced, but _id is read only if flags include FLAG_ID.
     */
    static List<Info> queryByIds(SQLiteDatabase db, final List<String> candidates, long flags) {
        List<Info> results = new ArrayList<Info>(0);
        // A null or empty candidate list returns the empty list before any SQL is built.
        if (candidates == null || candidates.size() == 0) {
            return results;
        }
        List<String> queryColumns = columnsFor(flags | FLAG_ZI);
        StringBuffer selection = new StringBuffer();
        for (int i = 0, size = candidates.size(); i < size; ++i) {
            // Only the value firstCharCode returns for each candidate is used, so candidates
            // sharing that value collapse into the same row.
            int firstCharCode = AppUtils.firstCharCode(candidates.get(i));
            selection.append(ID_COLUMN);
            selection.append("='");
            selection.append(firstCharCode);
            selection.append("'");
            if (i < size - 1) {
                selection.append(" OR ");
            }
        }
        // No ORDER BY is given, so rows come back in whatever order SQLite produces, not in
        // candidate order.
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection.toString(), null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    results = new ArrayList<Info>(cursor.getCount());
                    do {
                        results.add(readInfo(queryColumns, cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Maps each matched character's zi text to its total stroke count, using the same
     * per-candidate code lookup as queryByIds; the result is an empty map, never null, when there
     * are no candidates or the query fails.
     */
    static Map<String, Integer> queryTotalStrokesMap(SQLiteDatabase db, final List<String> candidates) {
        Map<String, Integer> results = new HashMap<String, Integer>();
        if (candidates != null && candidates.size() > 0) {
            // Only zi and zongbihua are fetched, and readInfo is not used; the columns are read
            // directly below.
            List<String> queryColumns = columnsFor(FLAG_ZI | FLAG_ZONGBIHUA);
            StringBuffer selection = new StringBuffer();
            for (int i = 0, size = candidates.size(); i < size; ++i) {
                int c = AppUtils.firstCharCode(candidates.get(i));
                selection.append(ID_COLUMN);
                selection.append("=");
                selection.append(c);
                if (i < size - 1) {
                    selection.append(" OR ");
                }
            }
            String[] columns = queryColumns.toArray(new String[0]);
            // SQLite allows ORDER BY on zipin even though zipin is not among the selected columns.
            String order = ZIPIN_COLUMN + " DESC, " + ZONGBIHUA_COLUMN + " ASC";

            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, columns, selection.toString(),
                        null, null, null, order);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            // The map key is the stored zi text, not the candidate string, so a
                            // caller should look up by the character as stored.
                            String c = cursor.getString(cursor.getColumnIndex(ZI_COLUMN));
                            if (c != null) {
                                int strokes = cursor.getInt(cursor.getColumnIndex(ZONGBIHUA_COLUMN));
                                // HashMap.put replaces any earlier value, so if two rows share the
                                // same zi text, the row that comes later in the sort order wins.
                                results.put(c, strokes);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                StackTraceElement at = new Throwable().getStackTrace()[0];
                Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * Matches rows whose py column contains "#" + pinyin + "#" with zipin at least minZipin,
     * ordered by zipin descending and then by total strokes ascending.
     */
    static List<Info> queryByPinyinPrefix(SQLiteDatabase db, String pinyin, int minZipin, long flags) {
        List<Info> results = new ArrayList<Info>(0);
        // FLAG_PY is forced, so every returned Info has pyCode filled.
        List<String> queryColumns = columnsFor(flags | FLAG_PY);
        StringBuffer selection = new StringBuffer();
        selection.append(PY_COLUMN);
        selection.append(" LIKE ? AND ");
        selection.append(ZIPIN_COLUMN);
        selection.append(" >= ");
        selection.append(minZipin);
        // The # marks on both sides restrict the match to a whole delimited token: for pinyin
        // "ma", a value containing "#ma#" matches and one containing only "#man#" does not. Any %
        // or _ inside pinyin still acts as a LIKE wildcard.
        String[] selectionArgs = new String[] { "%#" + pinyin + "#%" };
        String order = ZIPIN_COLUMN + " DESC, " + ZONGBIHUA_COLUMN + " ASC";
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection.toString(), selectionArgs,
                    null, null, order);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    results = new ArrayList<Info>(cursor.getCount());
                    do {
                        results.add(readInfo(queryColumns, cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns rows whose bushou equals radical exactly and whose zipin is at least minZipin;
     * FLAG_BUSHOU is forced so bushou is always filled.
     */
    static List<Info> queryByRadical(SQLiteDatabase db, String radical, int minZipin, long flags) {
        List<Info> results = new ArrayList<Info>(0);
        List<String> queryColumns = columnsFor(flags | FLAG_BUSHOU);
        StringBuffer selection = new StringBuffer();
        selection.append(BUSHOU_COLUMN);
        selection.append("=? AND ");
        selection.append(ZIPIN_COLUMN);
        selection.append(" >= ");
        selection.append(minZipin);
        String[] selectionArgs = new String[] { radical };
        // Sorted by strokes outside the radical first, then by zipin descending, then by total
        // strokes, which groups characters by how much they add to the radical.
        String order = BUWAIBIHUA_COLUMN + " ASC, " + ZIPIN_COLUMN
                + " DESC, " + ZONGBIHUA_COLUMN + " ASC";
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection.toString(), selectionArgs,
                    null, null, order);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    results = new ArrayList<Info>(cursor.getCount());
                    do {
                        results.add(readInfo(queryColumns, cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns up to limit other rows whose pinyin column contains the delimited token "#" + pinyin
     * + "#", most frequent first; the row with _id equal to rowId is left out.
     */
    static List<Info> querySimilarPinyin(SQLiteDatabase db, int rowId, String pinyin,
            int limit, long flags) {
        List<Info> results = new ArrayList<Info>(0);
        // FLAG_ID is forced so each result's rowId is filled; it searches the pinyin column, not
        // the py column that queryByPinyinPrefix uses.
        List<String> queryColumns = columnsFor(flags | FLAG_ID);
        StringBuffer selection = new StringBuffer();
        selection.append(PINYIN_COLUMN);
        // The rowId exclusion keeps the starting character itself out of its own similar list.
        selection.append(" like ? and _id <> ");
        selection.append(rowId);
        String[] selectionArgs = new String[] { "%#" + pinyin + "#%" };
        String order = ZIPIN_COLUMN + " DESC, " + ZONGBIHUA_COLUMN + " ASC";
        // SQLite reads "0, limit" as offset 0 and row count limit, so limit 10 gives at most the
        // first ten sorted rows.
        String sLimit = 0 + ", " + limit;
        String[] columns = queryColumns.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection.toString(), selectionArgs,
                    null, null, order, sLimit);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    results = new ArrayList<Info>(cursor.getCount());
                    do {
                        results.add(readInfo(queryColumns, cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Runs arbitrary SQL and returns the open cursor, which the caller must close; on an exception
     * the error is reported and null is returned, so callers must check for null.
     */
    static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            StackTraceElement at = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(at.getFileName() + ":" + at.getLineNumber(), e.toString());
        }
        return cursor;
    }

    /**
     * Unlike the other methods, exceptions from execSQL are not caught and reach the caller.
     */
    static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /**
     * Copies the requested columns of the cursor's current row into a new Info, looking up each
     * column index by name; queryColumns must be the same list the query selected, or
     * getColumnIndex returns -1 for a missing column.
     */
    private static Info readInfo(List<String> queryColumns, Cursor cursor) {
        Info info = new Info();
        // Each block is guarded by the requested column list, so fields for columns not requested
        // keep their defaults: 0 for ints and null for Strings.
        if (queryColumns.contains(ID_COLUMN)) {
            info.rowId = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }
        if (queryColumns.contains(ZI_COLUMN)) {
            info.character = cursor.getString(cursor
                    .getColumnIndex(ZI_COLUMN));
            if (info.character == null) {
                info.character = "";
            }
        }
        if (queryColumns.contains(FZI_COLUMN)) {
            info.traditional = cursor.getString(cursor
                    .getColumnIndex(FZI_COLUMN));
            // fzi, py and pinyin are stored with one delimiter character at each end, and
            // substring(1, length - 1) strips them, so "#ma#" becomes "ma"; a null value or one of
            // two characters or fewer becomes "".
            if (!TextUtils.isEmpty(info.traditional)
                    && info.traditional.length() > 2) {
                // A length of more than 2 guarantees the substring leaves at least one character.
                info.traditional = info.traditional.substring(1,
                        info.traditional.length() - 1);
            } else {
                info.traditional = "";
            }
        }
        if (queryColumns.contains(PY_COLUMN)) {
            info.pyCode = cursor.getString(cursor.getColumnIndex(PY_COLUMN));
            // Same trimming as fzi; queryByPinyinPrefix matches on the delimited form in the
            // database, but the Info carries the trimmed form.
            if (!TextUtils.isEmpty(info.pyCode) && info.pyCode.length() > 2) {
                info.pyCode = info.pyCode.substring(1, info.pyCode.length() - 1);
            } else {
                info.pyCode = "";
            }
        }
        // Integer columns are read with getInt, which SQLite returns as 0 for a NULL value, so no
        // null substitution is needed here.
        if (queryColumns.contains(ZIPIN_COLUMN)) {
            info.zipin = cursor.getInt(cursor.getColumnIndex(ZIPIN_COLUMN));
        }
        if (queryColumns.contains(PINYIN_COLUMN)) {
            info.pinyin = cursor.getString(cursor
                    .getColumnIndex(PINYIN_COLUMN));
            if (!TextUtils.isEmpty(info.pinyin) && info.pinyin.length() > 2) {
                info.pinyin = info.pinyin.substring(1,
                        info.pinyin.length() - 1);
            } else {
                info.pinyin = "";
            }
        }
        if (queryColumns.contains(WUBI_COLUMN)) {
            info.wubi = cursor.getString(cursor.getColumnIndex(WUBI_COLUMN));
            if (info.wubi == null) {
                info.wubi = "";
            }
        }
        if (queryColumns.contains(CANGJIE_COLUMN)) {
            info.cangjie = cursor.getString(cursor
                    .getColumnIndex(CANGJIE_COLUMN));
            if (info.cangjie == null) {
                info.cangjie = "";
            }
        }
        if (queryColumns.contains(ZHENGMA_COLUMN)) {
            info.zhengma = cursor.getString(cursor
                    .getColumnIndex(ZHENGMA_COLUMN));
            if (info.zhengma == null) {
                info.zhengma = "";
            }
        }
        if (queryColumns.contains(SIJIAO_COLUMN)) {
            info.sijiao = cursor.getString(cursor
                    .getColumnIndex(SIJIAO_COLUMN));
            if (info.sijiao == null) {
                info.sijiao = "";
            }
        }
        if (queryColumns.contains(BUSHOU_COLUMN)) {
            info.bushou = cursor.getString(cursor.getColumnIndex(BUSHOU_COLUMN));
            if (info.bushou == null) {
                info.bushou = "";
            }
        }
        if (queryColumns.contains(JIEGOU_COLUMN)) {
            // jiegou is stored and read as an int, unlike the text columns around it.
            info.jiegou = cursor.getInt(cursor.getColumnIndex(JIEGOU_COLUMN));
        }
        if (queryColumns.contains(ZONGBIHUA_COLUMN)) {
            info.strokeCount = cursor.getInt(cursor
                    .getColumnIndex(ZONGBIHUA_COLUMN));
        }
        if (queryColumns.contains(BUWAIBIHUA_COLUMN)) {
            info.extraStrokeCount = cursor.getInt(cursor
                    .getColumnIndex(BUWAIBIHUA_COLUMN));
        }
        if (queryColumns.contains(BISHUNBIANHAO_COLUMN)) {
            info.strokeOrder = cursor.getString(cursor
                    .getColumnIndex(BISHUNBIANHAO_COLUMN));
            if (info.strokeOrder == null) {
                info.strokeOrder = "";
            }
        }
        if (queryColumns.contains(CHAIZIBISHUN_COLUMN)) {
            info.splitStrokeOrder = cursor.getString(cursor
                    .getColumnIndex(CHAIZIBISHUN_COLUMN));
            if (info.splitStrokeOrder == null) {
                info.splitStrokeOrder = "";
            }
        }
        return info;
    }

    /**
     * Turns a FLAG_ bit mask into column names by testing each bit in turn; the list order follows
     * these tests, so the SQL column order is fixed regardless of how the flags were combined. A
     * mask of 0 gives an empty list.
     */
    private static List<String> columnsFor(long flag) {
        List<String> queryColumns = new LinkedList<String>();
        if ((flag & FLAG_ID) != 0) {
            queryColumns.add(ID_COLUMN);
        }
        if ((flag & FLAG_ZI) != 0) {
            queryColumns.add(ZI_COLUMN);
        }
        if ((flag & FLAG_FZI) != 0) {
            queryColumns.add(FZI_COLUMN);
        }
        if ((flag & FLAG_PY) != 0) {
            queryColumns.add(PY_COLUMN);
        }
        if ((flag & FLAG_ZIPIN) != 0) {
            queryColumns.add(ZIPIN_COLUMN);
        }
        if ((flag & FLAG_PINYIN) != 0) {
            queryColumns.add(PINYIN_COLUMN);
        }
        if ((flag & FLAG_WUBI) != 0) {
            queryColumns.add(WUBI_COLUMN);
        }
        if ((flag & FLAG_CANGJIE) != 0) {
            queryColumns.add(CANGJIE_COLUMN);
        }
        if ((flag & FLAG_ZHENGMA) != 0) {
            queryColumns.add(ZHENGMA_COLUMN);
        }
        if ((flag & FLAG_SIJIAO) != 0) {
            queryColumns.add(SIJIAO_COLUMN);
        }
        if ((flag & FLAG_BUSHOU) != 0) {
            queryColumns.add(BUSHOU_COLUMN);
        }
        if ((flag & FLAG_JIEGOU) != 0) {
            queryColumns.add(JIEGOU_COLUMN);
        }
        if ((flag & FLAG_ZONGBIHUA) != 0) {
            queryColumns.add(ZONGBIHUA_COLUMN);
        }
        if ((flag & FLAG_BUWAIBIHUA) != 0) {
            queryColumns.add(BUWAIBIHUA_COLUMN);
        }
        if ((flag & FLAG_BISHUNBIANHAO) != 0) {
            queryColumns.add(BISHUNBIANHAO_COLUMN);
        }
        if ((flag & FLAG_CHAIZIBISHUN) != 0) {
            queryColumns.add(CHAIZIBISHUN_COLUMN);
        }
        // The returned list serves both as the SELECT column array and as the filter readInfo
        // checks, so the two always agree.
        return queryColumns;
    }

    /**
     * One row of the zi table; each field mirrors one column and holds a value only when its
     * column was requested in the query that produced it. Implements Parcelable so it can be
     * placed in Android Intents and Bundles.
     */
    public static class Info implements Parcelable {
        /**
         * Value of the _id column; the lookup methods treat it as a character code.
         */
        public int rowId;
        public String character;
        public String traditional;
        /**
         * Trimmed value of the py column, distinct from pinyin, which comes from the pinyin
         * column.
         */
        public String pyCode;
        /**
         * Value of the zipin column; the queries rank higher values first and use it as a minimum
         * filter.
         */
        public int zipin;
        public String pinyin;
        public String wubi;
        public String cangjie;
        public String zhengma;
        public String sijiao;
        public String bushou;
        public int jiegou;
        /**
         * Value of zongbihua (total strokes); extraStrokeCount below holds buwaibihua, the strokes
         * outside the radical that queryByRadical sorts on first.
         */
        public int strokeCount;
        public int extraStrokeCount;
        public String strokeOrder;
        public String splitStrokeOrder;

        /**
         * Leaves every field at its default; the query methods also return this state when nothing
         * matches.
         */
        public Info() {
        }

        /**
         * Takes the sixteen fields in the same order writeToParcel writes them.
         */
        public Info(int rowId, String character, String traditional, String pyCode,
                int zipin, String pinyin, String wubi, String cangjie, String zhengma,
                String sijiao, String bushou, int jiegou, int strokeCount, int extraStrokeCount,
                String strokeOrder, String splitStrokeOrder) {
            this.rowId = rowId;
            this.character = character;
            this.traditional = traditional;
            this.pyCode = pyCode;
            this.zipin = zipin;
            this.pinyin = pinyin;
            this.wubi = wubi;
            this.cangjie = cangjie;
            this.zhengma = zhengma;
            this.sijiao = sijiao;
            this.bushou = bushou;
            this.jiegou = jiegou;
            this.strokeCount = strokeCount;
            this.extraStrokeCount = extraStrokeCount;
            this.strokeOrder = strokeOrder;
            this.splitStrokeOrder = splitStrokeOrder;
        }

        /**
         * Returns 0 because no file descriptors are written to the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in a fixed order, and Parcel has no field names, so whatever reads
         * them back must read the same types in exactly this order; adding a field means changing
         * both sides together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(rowId);
            dest.writeString(character);
            dest.writeString(traditional);
            dest.writeString(pyCode);
            dest.writeInt(zipin);
            dest.writeString(pinyin);
            dest.writeString(wubi);
            dest.writeString(cangjie);
            dest.writeString(zhengma);
            dest.writeString(sijiao);
            dest.writeString(bushou);
            dest.writeInt(jiegou);
            dest.writeInt(strokeCount);
            dest.writeInt(extraStrokeCount);
            dest.writeString(strokeOrder);
            dest.writeString(splitStrokeOrder);
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild Info objects from a
         * Parcel; ZiInfoCreator performs the reading.
         */
        public static final Parcelable.Creator<Info> CREATOR = new ZiInfoCreator();
    }

}
