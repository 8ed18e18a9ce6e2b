/*
 * Reads rows of the voice table, keyed by pinyin, through a database handle that the caller owns.
 * A flag bitmask picks which columns to fetch: columnsFor turns the bits into a column list, the
 * query selects those columns, and readRecord copies only those columns into a VoiceRecord. Errors
 * are reported to Analytics and swallowed, so callers see an empty record or false.
 */
package com.kk.kkyuwen.db.voice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.kkyuwen.log.Analytics;

import java.util.LinkedList;
import java.util.List;

public class VoiceTable {

    /**
     * Bit values read by columnsFor; FLAG_ALL sets the low 16 bits, which covers all three.
     */
    public static final long FLAG_ID = 1;
    public static final long FLAG_PINYIN = 1 << 1;
    public static final long FLAG_DATA = 1 << 2;
    public static final long FLAG_ALL = 0xFFFF;

    private static final String TABLE_NAME = "voice";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_DATA = "data";

    /**
     * A field whose column was not requested keeps its default: 0 for recordId and null for the
     * others.
     */
    public static class VoiceRecord {
        public int recordId;
        public String pinyin;
        public byte[] recordData;
    }


    /**
     * The id bit is always added to the requested flags; for example, FLAG_DATA (4) becomes 5 and
     * selects _id and data. Only the first matching row is read, and when nothing matches or an
     * error occurs the result is an empty VoiceRecord, never null.
     */
    static VoiceRecord queryRecord(SQLiteDatabase db, String pinyin, long flags) {
        VoiceRecord rt = new VoiceRecord();
        List<String> columns = columnsFor(flags|FLAG_ID);

        Cursor cursor = null;
        String where = COLUMN_PINYIN + "=?";
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), where, new String[] {pinyin}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rt = readRecord(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rt;
    }

    /**
     * True when at least one row's pinyin equals the argument; an exception is reported and yields
     * false.
     */
    static boolean existsRecord(SQLiteDatabase db, String pinyin){
        boolean rt = false;
        List<String> columns = columnsFor(FLAG_ID | FLAG_PINYIN);

        Cursor cursor = null;
        String where = COLUMN_PINYIN + "=?";
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), where, new String[] {pinyin}, null, null, null);
            if (cursor != null) {
                rt = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rt;
    }

    /**
     * Each column read here is present in the cursor, because the same list set the query's
     * projection.
     */
    private static VoiceRecord readRecord(List<String> export, Cursor cursor) {
        VoiceRecord rt = new VoiceRecord();

        if (export.contains(COLUMN_ID)) {
            rt.recordId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (export.contains(COLUMN_PINYIN)) {
            rt.pinyin = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN));
        }

        if (export.contains(COLUMN_DATA)) {
            rt.recordData = cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA));
        }

        return rt;
    }

    /**
     * Builds the list in the fixed order id, pinyin, data. Bits other than the three known ones
     * are ignored, so 0 gives an empty list.
     */
    private static List<String> columnsFor(long flag) {
        List<String> columns = new LinkedList<String>();

        if ((flag & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((flag & FLAG_PINYIN) != 0) {
            columns.add(COLUMN_PINYIN);
        }
        if ((flag & FLAG_DATA) != 0) {
            columns.add(COLUMN_DATA);
        }

        return columns;
    }
}
