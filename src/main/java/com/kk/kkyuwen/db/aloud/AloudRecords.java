/*
 * Turns bit flags into a column list, queries the aloud table filtered by kewen_id, and copies the
 * first matching row into an AloudRow. columnsFor builds the SELECT columns, and the query methods
 * run them on a database handle the caller passes in. readRow then fills only the fields whose
 * columns were selected. Exceptions are reported through Analytics and become empty results, and
 * any cursor that was obtained is closed in the finally block.
 */
package com.kk.kkyuwen.db.aloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.kkyuwen.log.Analytics;

import java.util.LinkedList;
import java.util.List;

// -----------------------------------------------------------------------------
// 朗读数据表访问助手：负责 SELECT 查询并映射为 VO
// -----------------------------------------------------------------------------
// 将 SQLite 查询集中到这里，上层可按需选择性读取字段
// 只做查询与对象映射，不暴露 SQL 细节
public class AloudRecords {
    // 表与列名常量
    private static final String TABLE_NAME = "aloud";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_KEWEN_ID = "kewen_id";
    private static final String COLUMN_DATA = "data";

    // 查询位掩码：组合字段决定 SELECT 列
    public static final long FLAG_ID = 0x01;
    public static final long FLAG_KEWEN_ID = 0x02;
    public static final long FLAG_DATA = 0x04;

    /**
     * Sets bits beyond the three known flags; columnsFor ignores the extra bits, so this selects
     * exactly the three columns.
     */
    public static final long FLAG_ALL = 0xFFFF;

    // 单条记录 VO：字段与表一一对应
    public static class AloudRow {
        /**
         * Fields whose columns were not selected keep their defaults: 0 for the ints and null for
         * data.
         */
        public int id;
        public int kewenId;
        public byte[] data;

    }

    // 按课文读取朗读行
    static AloudRow queryRow(SQLiteDatabase db, int kewenId, long fields) {
        // Forcing FLAG_ID keeps the column list from being empty. For example, fields = FLAG_DATA
        // (0x04) becomes 0x05, giving the columns [_id, data].
        List<String> columns = columnsFor(fields | FLAG_ID);
        // kewenId is an int, so concatenating it yields a plain numeric clause such as kewen_id =
        // 12.
        String where = COLUMN_KEWEN_ID + " = " + kewenId;
        AloudRow row = new AloudRow();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[]{}),
                    where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is read; any further rows with the same kewen_id are ignored.
                cursor.moveToFirst();
                row = readRow(columns, cursor);
            }
        } catch (Exception ex) {
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            Analytics.onErrorReport(traceElement.getFileName() + ":"
                            + traceElement.getLineNumber(),
                    ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On an exception the report is sent and the empty row built before the query is returned.
        return row;
    }

    // 判断课文是否有朗读数据
    static boolean hasRow(SQLiteDatabase db, int kewenId) {
        List<String> columns = columnsFor(FLAG_ID | FLAG_KEWEN_ID);
        String where = COLUMN_KEWEN_ID + "=" + kewenId;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[]{}),
                    where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Returning inside try still runs the finally block, so the cursor is closed.
                return true;
            }
        } catch (Exception ex) {
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            Analytics.onErrorReport(traceElement.getFileName() + ":"
                            + traceElement.getLineNumber(),
                    ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // Cursor -> AloudRow 映射
    private static AloudRow readRow(List<String> columns, Cursor cursor) {
        AloudRow row = new AloudRow();
        // Each field is read only when its column was in the SELECT list, so getColumnIndex is
        // asked only for columns the cursor holds.
        if (columns.contains(COLUMN_ID)) {
            row.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }

        if (columns.contains(COLUMN_KEWEN_ID)) {
            row.kewenId = cursor.getInt(cursor.getColumnIndex(COLUMN_KEWEN_ID));
        }

        if (columns.contains(COLUMN_DATA)) {
            row.data = cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA));
        }

        return row;
    }

    // 根据位掩码生成列名列表
    private static List<String> columnsFor(long fields) {
        // Columns are always added in the order _id, kewen_id, data; a mask with none of the three
        // bits set gives an empty list.
        List<String> columns = new LinkedList<String>();
        if ((fields & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((fields & FLAG_KEWEN_ID) != 0) {
            columns.add(COLUMN_KEWEN_ID);
        }
        if ((fields & FLAG_DATA) != 0) {
            columns.add(COLUMN_DATA);
        }
        return columns;
    }
}
