/*
 * Reads rows of the explains table into ExplainRow objects. It returns either the top-level rows
 * of one kewenId or the nodeType-2 children of one parent row. Each query turns a FLAG_ bit mask
 * into a column list with buildColumns, always adding _id, and runs a query ordered by vsort.
 * readRow then fills only the fields whose columns were requested. Errors go to Analytics instead
 * of being thrown, so callers always get a list, possibly empty.
 */
package com.kk.kkyuwen.db.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.CryptoUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExplainDao {
    private static final String TAG = "KewenExplainTable";

    private static final String TABLE = "explains";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_KEWEN_ID = "kewenId";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_CTYPE = "ctype";
    private static final String COLUMN_NODE_TYPE = "nodeType";
    private static final String COLUMN_VSORT = "vsort";
    private static final String COLUMN_PID = "pid";

    /**
     * Each flag is a distinct bit, so callers combine them with |; for example FLAG_TITLE |
     * FLAG_CONTENT is 12 and selects title and content.
     */
    public static final long FLAG_ID = 1L;
    public static final long FLAG_KEWEN_ID = 2L;
    public static final long FLAG_TITLE = 4L;
    public static final long FLAG_CONTENT = 8L;
    public static final long FLAG_CTYPE = 16L;
    public static final long FLAG_NODE_TYPE = 32L;
    public static final long FLAG_VSORT = 64L;
    public static final long FLAG_PID = 128L;

    /**
     * Every bit is set, so every test in buildColumns passes and all eight columns are queried.
     */
    public static final long FLAG_ALL = -1L;

    /**
     * Returns the rows for kewenId whose pid is 0, sorted ascending by vsort. Fields whose columns
     * are left out of columnFlag keep their Java defaults.
     */
    static List<ExplainRow> queryExplains(SQLiteDatabase db, int kewenId, long columnFlag) {
        // _id is forced in, so even a flag of 0 gives a one-column query and every row carries its
        // id.
        columnFlag = columnFlag | FLAG_ID;
        List<String> columns = buildColumns(columnFlag);
        String selectionStr = COLUMN_KEWEN_ID + "=" + kewenId + " AND " + COLUMN_PID + "=0";

        List<ExplainRow> explains = new ArrayList<ExplainRow>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, columns.toArray(new String[0]), selectionStr, null, null, null, COLUMN_VSORT);
            // The count check guards the do-while, which reads the current row before its first
            // moveToNext and so needs at least one row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ExplainRow row = readRow(columns, cursor);
                    explains.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Frame 0 of a new Throwable is this method at this line, so the report names the
            // catch site, not where the query failed. Rows added before the failure stay in the
            // returned list.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return explains;
    }

    /**
     * Works like queryExplains but selects rows of kewenId whose pid equals the given parent id
     * and whose nodeType is 2, again ordered by vsort.
     */
    static List<ExplainRow> queryChildExplains(SQLiteDatabase db, int kewenId, int pid, long columnFlag) {
        columnFlag = columnFlag | FLAG_ID;
        List<String> columns = buildColumns(columnFlag);
        String selectionStr = COLUMN_KEWEN_ID + "=" + kewenId + " AND " + COLUMN_PID + "=" + pid
                + " AND " + COLUMN_NODE_TYPE + "=2";

        List<ExplainRow> explains = new ArrayList<ExplainRow>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, columns.toArray(new String[0]), selectionStr, null, null, null, COLUMN_VSORT);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ExplainRow row = readRow(columns, cursor);
                    explains.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return explains;
    }

    /**
     * Each field is read only when its column was requested, because getColumnIndex returns -1 for
     * a column the cursor does not have.
     */
    private static ExplainRow readRow(List<String> columns, Cursor cursor) {
        ExplainRow row = new ExplainRow();
        if (columns.contains(COLUMN_ID)){
            row.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_KEWEN_ID)){
            row.kewenId = cursor.getInt(cursor.getColumnIndex(COLUMN_KEWEN_ID));
        }
        if (columns.contains(COLUMN_TITLE)){
            row.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
        }
        // Null or empty content becomes "", so requested content is never null; any other text is
        // passed to CryptoUtils.xorDecode.
        if (columns.contains(COLUMN_CONTENT)){
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
            if (TextUtils.isEmpty(content)) {
                row.content = "";
            } else {
                row.content = CryptoUtils.xorDecode(content);
            }
        }
        if (columns.contains(COLUMN_CTYPE)){
            row.ctype = cursor.getInt(cursor.getColumnIndex(COLUMN_CTYPE));
        }
        if (columns.contains(COLUMN_NODE_TYPE)){
            row.nodeType = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_TYPE));
        }
        if (columns.contains(COLUMN_VSORT)){
            row.vsort = cursor.getInt(cursor.getColumnIndex(COLUMN_VSORT));
        }
        if (columns.contains(COLUMN_PID)){
            row.pid = cursor.getInt(cursor.getColumnIndex(COLUMN_PID));
        }
        return row;
    }

    /**
     * Columns are added in flag order, and bits outside the eight defined flags are ignored, which
     * is why FLAG_ALL works.
     */
    private static List<String> buildColumns(long columnFlag) {
        List<String> columns = new LinkedList<String>();
        if ((columnFlag & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((columnFlag & FLAG_KEWEN_ID) != 0) {
            columns.add(COLUMN_KEWEN_ID);
        }
        if ((columnFlag & FLAG_TITLE) != 0) {
            columns.add(COLUMN_TITLE);
        }
        if ((columnFlag & FLAG_CONTENT) != 0) {
            columns.add(COLUMN_CONTENT);
        }
        if ((columnFlag & FLAG_CTYPE) != 0) {
            columns.add(COLUMN_CTYPE);
        }
        if ((columnFlag & FLAG_NODE_TYPE) != 0) {
            columns.add(COLUMN_NODE_TYPE);
        }
        if ((columnFlag & FLAG_VSORT) != 0) {
            columns.add(COLUMN_VSORT);
        }
        if ((columnFlag & FLAG_PID) != 0) {
            columns.add(COLUMN_PID);
        }
        return columns;
    }

    public static class ExplainRow{
        public int id;
        public int kewenId;
        public String title;
        public String content;
        public int ctype;
        public int nodeType;
        public int vsort;
        public int pid;

        /**
         * Returns true only when id, kewenId and ctype are non-zero and title and content are
         * non-empty. A row read without those columns, or whose stored content was empty and so
         * became "", returns false.
         */
        public boolean isComplete() {
            if (id != 0 && kewenId != 0 && title != null && !title.isEmpty() &&
                    content != null && !content.isEmpty() && ctype != 0) {
                return true;
            }
            return false;
        }
    }
}
