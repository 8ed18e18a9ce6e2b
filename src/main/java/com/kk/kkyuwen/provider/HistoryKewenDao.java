/*
 * Keeps a study history of textbook lessons in the history_kewen table, reached only through the
 * content provider at DictProvider.HISTORY_KEWEN_URI, and maps each row to a Kewen. The read
 * methods build a selection from the book id, or from the book and lesson ids. They query, copy
 * the first row or every row into Kewen objects, and close the cursor in a finally block.
 * saveKewen first calls deleteDuplicate and then trimOldest before it inserts, which keeps one row
 * per book/lesson pair and holds the table near MAX_RECORDS. Every public method catches any
 * exception and reports it to Analytics. It then falls back to an empty Kewen, a list holding
 * whatever was read, false, 0 or null.
 */
package com.kk.kkyuwen.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.log.Analytics;

import java.util.ArrayList;

/**
 * 课文历史记录数据访问层
 */
public class HistoryKewenDao {

    public static final String TABLE_NAME = "history_kewen";

    /**
     * These names must match the literal column names written out in CREATE_TABLE. CREATE_TABLE
     * does not use these constants, so renaming a column means editing both places.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_KEWEN_ID = "kewen_id";
    private static final String COLUMN_KEWEN_NAME = "kewen_name";
    private static final String COLUMN_KEWEN_NUMBER = "kewen_number";
    private static final String COLUMN_TIME = "time";

    /**
     * 最大保存历史记录条数
     */
    private static final int MAX_RECORDS = 5000;

    /**
     * 建表语句
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\""
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "book_id INTEGER, "
                    + "kewen_id INTEGER, "
                    + "kewen_name TEXT, "
                    + "kewen_number TEXT, "
                    + "time INTEGER)";

    /**
     * 查询指定课本中最近一次学习的课文
     * @param context The context
     * @param bookId The book identifier
     * @return The latest study kewen, or an empty Kewen if none found
     */
    public static Kewen getLatestByBook(Context context, int bookId) {
        // This object comes back untouched when no row matches or the query throws. Callers can
        // only tell "not found" apart from a real row by its field values.
        Kewen kewen = new Kewen();
        String[] projection = {
                COLUMN_ID, COLUMN_KEWEN_ID, COLUMN_KEWEN_NAME,
                COLUMN_TIME, COLUMN_KEWEN_NUMBER, COLUMN_BOOK_ID
        };
        // bookId is an int, so the concatenated selection can only ever hold a numeric literal.
        String selection = COLUMN_BOOK_ID + " = " + bookId;
        // Rows come newest first, and rows with the same time are ordered by kewen_number. That
        // column is TEXT, so the comparison is by string: "10" sorts before "9".
        String sortOrder = COLUMN_TIME + " DESC, " + COLUMN_KEWEN_NUMBER + " ASC";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    DictProvider.HISTORY_KEWEN_URI, projection, selection, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is read, which under this sort order is the most recent study
                // of the book.
                cursor.moveToFirst();
                // getColumnIndex returns -1 for a missing column. The getInt or getString that
                // follows would then throw, and the catch block below turns that into an error
                // report.
                int id = cursor.getColumnIndex(COLUMN_ID);
                int bId = cursor.getColumnIndex(COLUMN_BOOK_ID);
                int kwId = cursor.getColumnIndex(COLUMN_KEWEN_ID);
                int kwName = cursor.getColumnIndex(COLUMN_KEWEN_NAME);
                int kwNumber = cursor.getColumnIndex(COLUMN_KEWEN_NUMBER);
                int time = cursor.getColumnIndex(COLUMN_TIME);

                kewen.mId = cursor.getInt(id);
                kewen.mBookId = cursor.getInt(bId);
                kewen.mKewenId = cursor.getInt(kwId);
                kewen.mKewenName = cursor.getString(kwName);
                kewen.mKewenNumber = cursor.getString(kwNumber);
                kewen.mStudyTime = cursor.getLong(time);
            }
        } catch (Exception e) {
            // The Throwable is created here, so frame 0 is this catch block. The report is tagged
            // with this file and line, not with the place where the exception was raised.
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        } finally {
            // The cursor is closed on every path, including when a read throws partway through.
            if (cursor != null) {
                cursor.close();
            }
        }
        return kewen;
    }

    /**
     * 查询指定课本中所有已学习的课文列表
     * @param context The context
     * @param bookId The book identifier
     * @return List of study kewen
     */
    public static ArrayList<Kewen> getKewenListByBook(Context context, int bookId) {
        // If an exception hits in the middle of the loop, the rows already added stay in this list
        // and are returned.
        ArrayList<Kewen> kewenList = new ArrayList<Kewen>();
        String[] projection = {
                COLUMN_ID, COLUMN_KEWEN_ID, COLUMN_KEWEN_NAME,
                COLUMN_TIME, COLUMN_KEWEN_NUMBER, COLUMN_BOOK_ID
        };
        String selection = COLUMN_BOOK_ID + " = " + bookId;
        String sortOrder = COLUMN_TIME + " DESC, " + COLUMN_KEWEN_NUMBER + " ASC";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    DictProvider.HISTORY_KEWEN_URI, projection, selection, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int id = cursor.getColumnIndex(COLUMN_ID);
                int bId = cursor.getColumnIndex(COLUMN_BOOK_ID);
                int kwId = cursor.getColumnIndex(COLUMN_KEWEN_ID);
                int kwName = cursor.getColumnIndex(COLUMN_KEWEN_NAME);
                int kwNumber = cursor.getColumnIndex(COLUMN_KEWEN_NUMBER);
                int time = cursor.getColumnIndex(COLUMN_TIME);

                // A do-while is used because moveToFirst has already placed the cursor on row one.
                // moveToNext returns false after the last row, which ends the loop.
                do {
                    Kewen kewen = new Kewen();
                    kewen.mId = cursor.getInt(id);
                    kewen.mBookId = cursor.getInt(bId);
                    kewen.mKewenId = cursor.getInt(kwId);
                    kewen.mKewenName = cursor.getString(kwName);
                    kewen.mKewenNumber = cursor.getString(kwNumber);
                    kewen.mStudyTime = cursor.getLong(time);
                    kewenList.add(kewen);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return kewenList;
    }

    /**
     * 查询指定课本的指定课文是否已学习，并返回学习信息
     * @param context The context
     * @param bookId The book identifier
     * @param kewenId The kewen identifier
     * @return Kewen study info, or an empty Kewen if none found
     */
    public static Kewen getKewenByBookAndId(Context context, int bookId, int kewenId) {
        Kewen kewen = new Kewen();
        String[] projection = {
                COLUMN_ID, COLUMN_KEWEN_ID, COLUMN_KEWEN_NAME,
                COLUMN_TIME, COLUMN_KEWEN_NUMBER, COLUMN_BOOK_ID
        };
        // No sort order is given, so if several rows share this book/lesson pair, the provider
        // decides which one comes first. saveKewen keeps the pair unique as long as every write
        // goes through it.
        String selection = COLUMN_BOOK_ID + " = " + bookId + " AND " + COLUMN_KEWEN_ID + " = " + kewenId;

        Cursor cursor = null;
        try {
            // The result has the same shape as getLatestByBook's, just with a narrower filter.
            cursor = context.getContentResolver().query(
                    DictProvider.HISTORY_KEWEN_URI, projection, selection, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int id = cursor.getColumnIndex(COLUMN_ID);
                int bId = cursor.getColumnIndex(COLUMN_BOOK_ID);
                int kwId = cursor.getColumnIndex(COLUMN_KEWEN_ID);
                int kwName = cursor.getColumnIndex(COLUMN_KEWEN_NAME);
                int kwNumber = cursor.getColumnIndex(COLUMN_KEWEN_NUMBER);
                int time = cursor.getColumnIndex(COLUMN_TIME);

                kewen.mId = cursor.getInt(id);
                kewen.mBookId = cursor.getInt(bId);
                kewen.mKewenId = cursor.getInt(kwId);
                kewen.mKewenName = cursor.getString(kwName);
                kewen.mKewenNumber = cursor.getString(kwNumber);
                kewen.mStudyTime = cursor.getLong(time);
            }
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return kewen;
    }

    /**
     * 查询指定课本的指定课文是否已经学习
     * @param context The context
     * @param bookId The book identifier
     * @param kewenId The kewen identifier
     * @return true if already study, false otherwise
     */
    public static boolean hasKewen(Context context, int bookId, int kewenId) {
        String[] projection = {COLUMN_ID};
        String selection = COLUMN_BOOK_ID + " = " + bookId + " AND " + COLUMN_KEWEN_ID + " = " + kewenId;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    DictProvider.HISTORY_KEWEN_URI, projection, selection, null, null);

            // Returning from inside try still runs the finally block, so the cursor is closed
            // before the result reaches the caller.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is reached only when the query threw. An error therefore reads as "not studied".
        return false;
    }

    /**
     * 获取指定课本的学习记录数量
     * @param context The context
     * @param bookId The book identifier
     * @return Study count
     */
    public static int countByBook(Context context, int bookId) {
        String selection = COLUMN_BOOK_ID + " = " + bookId;

        Cursor cursor = null;
        try {
            // A null projection fetches every column just to count the rows. The count comes from
            // getCount, not from a COUNT query.
            cursor = context.getContentResolver().query(
                    DictProvider.HISTORY_KEWEN_URI, null, selection, null, null);

            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 保存课文历史记录
     * @param context The context
     * @param kewen The kewen to save
     * @return true if success, false otherwise
     */
    public static boolean saveKewen(Context context, Kewen kewen) {
        try {
            // The three provider calls below are separate, so another writer can act between the
            // delete, the trim and the insert.
            ContentResolver resolver = context.getContentResolver();

            // 如果已存在相同记录，先删除
            deleteDuplicate(resolver, kewen.mBookId, kewen.mKewenId);

            // 保持最多 5000 条记录，删除最早的一条
            trimOldest(resolver);

            // _id is not put, so AUTOINCREMENT assigns a new id on each save. A lesson that is
            // saved again gets a new _id, and the passed Kewen's mId is not updated.
            ContentValues values = new ContentValues();
            values.put(COLUMN_BOOK_ID, kewen.mBookId);
            values.put(COLUMN_KEWEN_ID, kewen.mKewenId);
            values.put(COLUMN_KEWEN_NAME, kewen.mKewenName);
            values.put(COLUMN_KEWEN_NUMBER, kewen.mKewenNumber);
            values.put(COLUMN_TIME, kewen.mStudyTime);

            // insert returns null when the provider fails to add the row, which this method maps
            // to false.
            Uri uri = resolver.insert(DictProvider.HISTORY_KEWEN_URI, values);
            return uri != null;
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        }
        return false;
    }

    /**
     * 删除指定的课文历史记录
     * @param context The context
     * @param kewen The kewen to delete
     * @return The deleted kewen, or null if failed
     */
    public static Kewen deleteKewen(Context context, Kewen kewen) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // The delete matches only on _id. The Kewen must therefore carry an mId read back by
            // one of the query methods; the id is not filled in by saveKewen.
            String where = COLUMN_ID + "=" + kewen.mId;
            int result = resolver.delete(DictProvider.HISTORY_KEWEN_URI, where, null);
            // Returning the same object on success lets the caller keep it, for example to save it
            // again.
            return result > 0 ? kewen : null;
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        }
        return null;
    }

    /**
     * 删除指定课本的学习记录
     * @param context The context
     * @param bookId The book identifier
     * @return always true
     */
    public static boolean deleteByBook(Context context, int bookId) {
        // The delete removes every row of the book at once, and a book with no rows is not an
        // error.
        String selection = COLUMN_BOOK_ID + " = " + bookId;
        try {
            context.getContentResolver().delete(DictProvider.HISTORY_KEWEN_URI, selection, null);
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        }
        // True is returned even when the delete threw, so the result carries no success
        // information.
        return true;
    }

    /**
     * 删除重复记录
     */
    private static void deleteDuplicate(ContentResolver resolver, int bookId, int kewenId) {
        Cursor cursor = null;
        try {
            String selection = COLUMN_BOOK_ID + " = " + bookId
                    + " AND " + COLUMN_KEWEN_ID + " = " + kewenId;
            // The query only checks whether a match exists. The delete then removes every row for
            // the pair, not just one.
            cursor = resolver.query(DictProvider.HISTORY_KEWEN_URI, null, selection, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                resolver.delete(DictProvider.HISTORY_KEWEN_URI, selection, null);
            }
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 保持最多 MAX_RECORDS 条记录，删除最早的一条
     */
    private static void trimOldest(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            String[] projection = {COLUMN_ID};
            // Oldest rows come first. Rows with the same time come back in whatever order the
            // provider gives, so which of them is removed is not fixed.
            String sortOrder = COLUMN_TIME + " ASC";
            cursor = resolver.query(DictProvider.HISTORY_KEWEN_URI, projection, null, null, sortOrder);

            // Using >= frees a slot before the caller inserts, so the insert that follows does not
            // push the table past MAX_RECORDS.
            if (cursor != null && cursor.getCount() >= MAX_RECORDS) {
                cursor.moveToFirst();
                int idColumn = cursor.getColumnIndex(COLUMN_ID);
                // The _id of the oldest row is read first, so that exactly that single row is
                // deleted by key rather than by time.
                int id = cursor.getInt(idColumn);
                String where = COLUMN_ID + "=" + id;
                resolver.delete(DictProvider.HISTORY_KEWEN_URI, where, null);
            }
        } catch (Exception e) {
            StackTraceElement stacks = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stacks.getFileName() + ":" + stacks.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
