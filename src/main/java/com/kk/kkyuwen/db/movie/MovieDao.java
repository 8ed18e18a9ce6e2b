/*
 * Reads rows of the movie table by integer id from a database the caller opens and owns.
 * queryMovie and existsMovie build their column list from flag bits with columnsFor, run the
 * query, and close the cursor in finally. queryMovie maps the first row to a MovieRecord through
 * readRow. Query errors are reported to Analytics with the exception message and produce an empty
 * record or false rather than an exception.
 */
package com.kk.kkyuwen.db.movie;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.kkyuwen.log.Analytics;

import java.util.LinkedList;
import java.util.List;

public class MovieDao {

    private static final String TABLE_NAME = "movie";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "data";

    public static final long FLAG_ID = 0x0001;
    public static final long FLAG_DATA = 0x0002;
    /**
     * 0xFFFF sets the low sixteen bits, which cover both FLAG_ID and FLAG_DATA.
     */
    public static final long FLAG_ALL = 0xFFFF;

    static MovieRecord queryMovie(SQLiteDatabase database, int id, long flags) {
        // The id column is always selected, so FLAG_DATA alone (2) becomes 3 and reads both
        // columns.
        flags = flags | FLAG_ID;
        List<String> columns = columnsFor(flags);
        // The id is written inside double quotes; for example, id 12 gives _id="12".
        final String where = COLUMN_ID + "=\"" + id + "\"";

        MovieRecord movie = new MovieRecord();
        Cursor cursor = null;

        try {
            cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                movie = readRow(columns, cursor);
            }
        } catch (Exception e) {
            final StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return movie;
    }

    /**
     * Selects only the id column and returns true when the cursor holds at least one row. No row,
     * or a query error, gives false.
     */
    static boolean existsMovie(SQLiteDatabase database, int id) {
        List<String> columns = columnsFor(FLAG_ID);
        final String where = COLUMN_ID + "=\"" + id + "\"";

        boolean flag = false;
        Cursor cursor = null;

        try {
            cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            final StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return flag;
    }

    private static MovieRecord readRow(List<String> columns, Cursor cursor) {
        MovieRecord movie = new MovieRecord();
        if (columns.contains(COLUMN_ID)) {
            int colIndex = cursor.getColumnIndex(COLUMN_ID);
            movie.id = cursor.getInt(colIndex);
        }
        if (columns.contains(COLUMN_DATA)) {
            int colIndex = cursor.getColumnIndex(COLUMN_DATA);
            // The blob is stored as it is, with no decoding, and stays null when the column holds
            // NULL.
            movie.data = cursor.getBlob(colIndex);
        }

        return movie;
    }

    private static List<String> columnsFor(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((flags & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((flags & FLAG_DATA) != 0) {
            columns.add(COLUMN_DATA);
        }
        return columns;
    }

    static public class MovieRecord {
        public int id;

        public byte[] data;
    }

}
