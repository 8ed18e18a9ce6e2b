/*
 * Looks up one headword in the detail table and returns the requested fields as a WordDetail.
 * queryWord turns a bit mask into a column list with columnsFor and matches the word through a
 * bound argument. It passes the first row to readRow, which reads only the listed columns and
 * decrypts the two blob columns through CryptoUtils. The result is never null: with no row or a
 * query error it is a new WordDetail with default fields.
 */
package com.kk.kkyuwen.db.detail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.CryptoUtils;

import java.util.LinkedList;
import java.util.List;

public class WordDetailDao {

    private static final String TABLE_NAME = "detail";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_WYS = "wys";
    private static final String COLUMN_ZHUJIE = "zhujie";

    public static final long FLAG_ID = 0x0001;
    public static final long FLAG_WORD = 0x0002;
    public static final long FLAG_ZHUJIE = 0x0004;
    public static final long FLAG_WYS = 0x0008;
    /**
     * -1L has every bit set, so it selects all four columns.
     */
    public static final long FLAG_ALL = -1L;

    static WordDetail queryWord(SQLiteDatabase database, String word, long flags) {
        // The word column is always added; for example, FLAG_ZHUJIE (4) becomes 6 and selects word
        // and zhujie.
        flags = flags | FLAG_WORD;
        List<String> columns = columnsFor(flags);
        final String where = COLUMN_WORD + "=?";

        WordDetail detail = new WordDetail();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), where, new String[] {word}, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // When several rows share the word, only the first is read.
                detail = readRow(columns, cursor);
            }
        } catch (Exception e) {
            final StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return detail;
    }

    /**
     * Each selected text field that ends up null becomes an empty string, so null appears only in
     * columns that were not requested.
     */
    private static WordDetail readRow(List<String> columns, Cursor cursor) {
        WordDetail detail = new WordDetail();
        if (columns.contains(COLUMN_ID)) {
            int colIndex = cursor.getColumnIndex(COLUMN_ID);
            detail.id = cursor.getInt(colIndex);
        }
        if (columns.contains(COLUMN_WORD)) {
            int colIndex = cursor.getColumnIndex(COLUMN_WORD);
            detail.word = cursor.getString(colIndex);
            if (detail.word == null) {
                detail.word = "";
            }
        }
        if (columns.contains(COLUMN_ZHUJIE)) {
            int colIndex = cursor.getColumnIndex(COLUMN_ZHUJIE);
            byte[] bytes = cursor.getBlob(colIndex);
            if (bytes != null) {
                // only whole 16-byte blocks are decrypted
                int size = bytes.length / 16 * 16;
                // For example, a 37-byte blob is cut to 32 bytes and decrypted, while a 10-byte
                // blob gives 0, is skipped, and leaves zhujie empty.
                if (size >= 16) {
                    detail.zhujie = CryptoUtils.decrypt(bytes, size);
                }
            }
            if (detail.zhujie == null) {
                detail.zhujie = "";
            }
        }
        if (columns.contains(COLUMN_WYS)) {
            int colIndex = cursor.getColumnIndex(COLUMN_WYS);
            byte[] bytes = cursor.getBlob(colIndex);
            if (bytes != null) {
                // This uses the same rounding as zhujie: bytes past the last full 16-byte block
                // are left out.
                int size = bytes.length / 16 * 16;
                if (size >= 16) {
                    detail.wys = CryptoUtils.decrypt(bytes, size);
                }
            }
            if (detail.wys == null) {
                detail.wys = "";
            }
        }
        return detail;
    }

    /**
     * Columns come out in a fixed order (id, word, zhujie, wys) whatever the order of the bits,
     * and bits outside the four flags are ignored.
     */
    private static List<String> columnsFor(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((flags & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((flags & FLAG_WORD) != 0) {
            columns.add(COLUMN_WORD);
        }
        if ((flags & FLAG_ZHUJIE) != 0) {
            columns.add(COLUMN_ZHUJIE);
        }
        if ((flags & FLAG_WYS) != 0) {
            columns.add(COLUMN_WYS);
        }
        return columns;
    }

    static public class WordDetail {
        public int id;

        public String word;

        public String zhujie;

        public String wys;
    }
}
