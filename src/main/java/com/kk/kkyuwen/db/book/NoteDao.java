/*
 * Reads rows of the note table into NoteRow objects: one note by id, all ctype-0 notes of a
 * kewenId, or the first ctype-1 note of a kewenId. Each query forces _id into the FLAG_ bit mask
 * and turns the mask into a column list with buildColumns. readRow then copies only the requested
 * columns. Failures go to Analytics and are not thrown. On failure the single-row queries return a
 * default NoteRow, and the list query returns an empty or partial list.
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

public class NoteDao {

    private static final String TABLE = "note";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_KEWEN_ID = "kewenId";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_CTYPE = "ctype";

    /**
     * The flags are distinct bits combined with |. FLAG_WORD | FLAG_CONTENT is 12, which
     * buildColumns turns into _id, word and content once _id is forced in.
     */
    public static final long FLAG_ID = 1L;
    public static final long FLAG_KEWEN_ID = 2L;
    public static final long FLAG_WORD = 4L;
    public static final long FLAG_CONTENT = 8L;
    public static final long FLAG_CTYPE = 16L;

    public static final long FLAG_ALL = -1L;

    /**
     * Matches on _id, kewenId and ctype 0 together, so a note whose ctype is not 0 is not found
     * even with the right id and kewenId.
     */
    static NoteRow queryNote(SQLiteDatabase db, int kewenId, int noteId, long columnFlag) {
        columnFlag = columnFlag | FLAG_ID;
        List<String> columns = buildColumns(columnFlag);
        String selectionStr = COLUMN_ID + "=" + noteId + " AND " + COLUMN_KEWEN_ID + "=" + kewenId + " AND " + COLUMN_CTYPE + "=0";

        // Returned unchanged when nothing matches or the query fails, leaving id 0, word and
        // content null and ctype 0.
        NoteRow note = new NoteRow();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, columns.toArray(new String[0]), selectionStr, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                note = readRow(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

    /**
     * Returns every ctype-0 note of kewenId. No order-by argument is passed, so the row order is
     * not fixed by the query.
     */
    static List<NoteRow> queryNotesByKewen(SQLiteDatabase db, int kewenId, long columnFlag) {
        columnFlag = columnFlag | FLAG_ID;
        List<String> columns = buildColumns(columnFlag);
        String selectionStr =  COLUMN_KEWEN_ID + "=" + kewenId + " AND " + COLUMN_CTYPE + "=0";

        List<NoteRow> notes = new ArrayList<NoteRow>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, columns.toArray(new String[0]), selectionStr, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    NoteRow note = readRow(columns, cursor);
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Notes read before an exception remain in the returned list. Because frame 0 is the
            // current method, the report names this catch line.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    /**
     * Always selects ctype 1 for kewenId. When several rows match, only the first the cursor
     * yields is read, and with no order-by that row is not fixed by the query.
     */
    static NoteRow queryNoteByType(SQLiteDatabase db, int kewenId, long columnFlag) {
        columnFlag = columnFlag | FLAG_ID;
        List<String> columns = buildColumns(columnFlag);
        String selectionStr =  COLUMN_KEWEN_ID + "=" + kewenId + " AND " + COLUMN_CTYPE + "=1";

        NoteRow note = new NoteRow();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, columns.toArray(new String[0]), selectionStr, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                note = readRow(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

    /**
     * Fields whose columns were not requested keep their defaults. Checking the list first avoids
     * reading through the -1 that getColumnIndex gives for an absent column.
     */
    private static NoteRow readRow(List<String> columns, Cursor cursor) {
        NoteRow row = new NoteRow();
        if (columns.contains(COLUMN_ID)){
            row.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_KEWEN_ID)){
            row.kewenId = cursor.getInt(cursor.getColumnIndex(COLUMN_KEWEN_ID));
        }
        if (columns.contains(COLUMN_WORD)){
            row.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
        }
        if (columns.contains(COLUMN_CONTENT)){
            String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
            // Null or empty text is stored as "", so requested content is never null; anything
            // else is passed to CryptoUtils.xorDecode.
            if (TextUtils.isEmpty(content)) {
                row.content = "";
            } else {
                row.content = CryptoUtils.xorDecode(content);
            }
        }
        if (columns.contains(COLUMN_CTYPE)) {
            row.ctype = cursor.getInt(cursor.getColumnIndex(COLUMN_CTYPE));
        }
        return row;
    }

    private static List<String> buildColumns(long columnFlag) {
        List<String> columns = new LinkedList<String>();
        if ((columnFlag & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((columnFlag & FLAG_KEWEN_ID) != 0) {
            columns.add(COLUMN_KEWEN_ID);
        }
        if ((columnFlag & FLAG_WORD) != 0) {
            columns.add(COLUMN_WORD);
        }
        if ((columnFlag & FLAG_CONTENT) != 0) {
            columns.add(COLUMN_CONTENT);
        }
        if ((columnFlag & FLAG_CTYPE) != 0) {
            columns.add(COLUMN_CTYPE);
        }
        return columns;
    }

    public static class NoteRow{
        public int id;
        public int kewenId;
        public String word;
        public String content;
        public int ctype;
    }
}
