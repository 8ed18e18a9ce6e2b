/*
 * Reads rows of the press table into PressRow objects: either all rows with a given summary_id or
 * the row with a given _id. Both queries force _id into the FLAG_ bit mask and build the column
 * list with buildColumns. readRow then copies each requested column and turns null text into "".
 * Exceptions are reported through Analytics instead of being thrown.
 */
package com.kk.kkyuwen.db.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.kkyuwen.log.Analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PressDao {

    public static final String TABLE = "press";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_SUMMARY_ID = "summary_id";

    public static final long FLAG_ID = 1L;
    public static final long FLAG_NAME = 2L;
    public static final long FLAG_DESCRIPTION = 4L;
    public static final long FLAG_SUMMARY_ID = 8L;
    /**
     * Every bit is set, so buildColumns adds all four columns.
     */
    public static final long FLAG_ALL = -1L;

    /**
     * Returns every row whose summary_id equals summaryId, in no order fixed by the query, or an
     * empty list when none match.
     */
    static List<PressRow> queryBySummary(SQLiteDatabase db, int summaryId, long columnFlag) {
        columnFlag = columnFlag | FLAG_ID;
        List<String> columns = buildColumns(columnFlag);
        String selectionStr = COLUMN_SUMMARY_ID + "=" + summaryId;
        // Zero capacity covers the empty case. The list is replaced below by one sized to the row
        // count, so rows read before a failure are still returned.
        List<PressRow> rows = new ArrayList<PressRow>(0);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, columns.toArray(new String[0]), selectionStr, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rows = new ArrayList<PressRow>(cursor.getCount());
                do {
                    PressRow row = readRow(columns, cursor);
                    rows.add(row);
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
        return rows;
    }

    /**
     * Returns a default PressRow, with id 0 and null strings, when no row has this _id or the
     * query fails.
     */
    static PressRow queryById(SQLiteDatabase db, int pressId, long columnFlag) {
        columnFlag = columnFlag | FLAG_ID;
        List<String> columns = buildColumns(columnFlag);
        String selectionStr = COLUMN_ID + "=" + pressId;
        PressRow row = new PressRow();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, columns.toArray(new String[0]), selectionStr, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                row = readRow(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return row;
    }


    /**
     * Example: FLAG_NAME plus the forced FLAG_ID gives 3, which yields [_id, name]; undefined bits
     * are ignored.
     */
    private static List<String> buildColumns(long columnFlag) {
        List<String> list = new LinkedList<String>();
        if ((columnFlag & FLAG_ID) != 0) {
            list.add(COLUMN_ID);
        }
        if ((columnFlag & FLAG_NAME) != 0) {
            list.add(COLUMN_NAME);
        }
        if ((columnFlag & FLAG_DESCRIPTION) != 0) {
            list.add(COLUMN_DESCRIPTION);
        }
        if ((columnFlag & FLAG_SUMMARY_ID) != 0) {
            list.add(COLUMN_SUMMARY_ID);
        }
        return list;
    }

    private static PressRow readRow(List<String> columns, Cursor cursor) {
        PressRow row = new PressRow();
        if (columns.contains(COLUMN_ID)){
            row.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_NAME)) {
            row.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            // A null name or description becomes "", so requested text fields are never null;
            // unrequested ones stay null.
            if (row.name == null) row.name = "";
        }
        if (columns.contains(COLUMN_DESCRIPTION)){
            row.description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
            if (row.description == null) row.description = "";
        }
        if (columns.contains(COLUMN_SUMMARY_ID)) {
            row.summaryId = cursor.getInt(cursor.getColumnIndex(COLUMN_SUMMARY_ID));
        }

        return row;
    }

    public static class PressRow{
        public int id;
        public String name;
        public String description;
        public int summaryId;
    }
}
