/*
 * Stores and reads a user's favorite words, each tied to a book, lesson and unit, by sending
 * queries to DictProvider.FAVORITE_WORD_URI through a ContentResolver. Callers read a book's words
 * with queryWordsByBook, which puts each row's _id into extraFlag so that removeWord can later
 * delete that exact row. insertWord first deletes any row with the same book, lesson and word,
 * then trims the table, then inserts, so saving a word again replaces its row with one carrying
 * the new time. Every public method catches exceptions, sends the error to Analytics and returns
 * an empty, false, zero or null result instead of throwing.
 */
package com.kk.kkyuwen.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteWordDao {

    /**
     * Table name and schema for the favorite words; the columns below must match the names in this
     * CREATE statement.
     */
    public static final String TABLE_NAME = "favorite_word";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"favorite_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, word TEXT, pinyin TEXT, time INTEGER, type INTEGER, kewen_id INTEGER, kewen_number TEXT, unit_number INTEGER, unit_name TEXT, kewen_name TEXT)";

    /**
     * Column names shared by the projections, selections, sort orders and ContentValues in this
     * class.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_KEWEN_ID = "kewen_id";
    private static final String COLUMN_KEWEN_NUMBER = "kewen_number";
    private static final String COLUMN_KEWEN_NAME = "kewen_name";
    private static final String COLUMN_UNIT_NUMBER = "unit_number";
    private static final String COLUMN_UNIT_NAME = "unit_name";

    /**
     * Row limit checked by trimToMaxRows before each insert.
     */
    private static final int MAX_ROW_COUNT = 5000;

    /**
     * Returns the favorite words of one book, or of all books when bookId is negative, ordered by
     * unit number and then lesson number.
     */
    public static List<FavoriteData.WordEntry> queryWordsByBook(Context context, int bookId) {
        ArrayList<FavoriteData.WordEntry> allWords = new ArrayList<FavoriteData.WordEntry>();
        String[] projection = {COLUMN_ID, COLUMN_WORD, COLUMN_PINYIN, COLUMN_TIME,
                COLUMN_TYPE, COLUMN_BOOK_ID, COLUMN_KEWEN_ID, COLUMN_KEWEN_NUMBER,
                COLUMN_UNIT_NUMBER, COLUMN_UNIT_NAME, COLUMN_KEWEN_NAME};

        String selection = null;
        // A negative bookId leaves the selection null, so rows from every book are returned.
        if (bookId >= 0) {
            selection = COLUMN_BOOK_ID + " = " + bookId;
        }

        Cursor c = null;
        try {
            c = context.getContentResolver().query(DictProvider.FAVORITE_WORD_URI, projection, selection,
                    null, COLUMN_UNIT_NUMBER + " ASC, " + COLUMN_KEWEN_NUMBER + " ASC");
            // A null or empty cursor skips the loop and the empty list is returned.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Column indexes are looked up once, outside the loop, because they are the same
                // for every row.
                int idColumnIndex = c.getColumnIndex(COLUMN_ID);
                int wordColumnIndex = c.getColumnIndex(COLUMN_WORD);
                int pinyinColumnIndex = c.getColumnIndex(COLUMN_PINYIN);
                int timeColumnIndex = c.getColumnIndex(COLUMN_TIME);
                int typeColumnIndex = c.getColumnIndex(COLUMN_TYPE);
                int bookIdColumnIndex = c.getColumnIndex(COLUMN_BOOK_ID);
                int kewenIdColumnIndex = c.getColumnIndex(COLUMN_KEWEN_ID);
                int kewenNumberColumnIndex = c.getColumnIndex(COLUMN_KEWEN_NUMBER);
                int kewenNameColumnIndex = c.getColumnIndex(COLUMN_KEWEN_NAME);
                int unitNumberColumnIndex = c.getColumnIndex(COLUMN_UNIT_NUMBER);
                int unitNameColumnIndex = c.getColumnIndex(COLUMN_UNIT_NAME);

                do {
                    FavoriteData.WordEntry wordEntry = new FavoriteData.WordEntry();
                    // The row's _id is kept in extraFlag; removeWord uses it as the delete key.
                    wordEntry.extraFlag = c.getInt(idColumnIndex);
                    wordEntry.word = c.getString(wordColumnIndex);
                    wordEntry.pinyin = c.getString(pinyinColumnIndex);
                    wordEntry.time = c.getLong(timeColumnIndex);
                    wordEntry.type = c.getInt(typeColumnIndex);
                    wordEntry.bookId = c.getInt(bookIdColumnIndex);
                    wordEntry.kewenId = c.getInt(kewenIdColumnIndex);
                    wordEntry.kewenNumber = c.getString(kewenNumberColumnIndex);
                    wordEntry.kewenName = c.getString(kewenNameColumnIndex);
                    wordEntry.unitNumber = c.getInt(unitNumberColumnIndex);
                    wordEntry.unitName = c.getString(unitNameColumnIndex);
                    // skip rows that lack book, lesson or unit information
                    if (wordEntry.bookId != 0 && wordEntry.kewenId != 0 && !TextUtils.isEmpty(wordEntry.kewenName) && !TextUtils.isEmpty(wordEntry.unitName)
                            && wordEntry.unitNumber != 0) {
                        allWords.add(wordEntry);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Element 0 of a fresh Throwable's stack is this line in this method, so the report
            // names the place where the error was caught, not where it was thrown.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // If an exception stops the loop partway, the rows collected before it are still returned.
        return allWords;
    }

    /**
     * Reports whether a row with this book, lesson and word exists; returns false on a null cursor
     * or on any error.
     */
    public static boolean existsWord(Context context, int bookId, int kewenId, String word) {
        String[] projection = {COLUMN_ID};
        // The word is bound through the ? placeholder while the two int ids are written into the
        // selection text directly.
        String selection = COLUMN_BOOK_ID + " = " + bookId + " AND " + COLUMN_WORD + "= ? AND " + COLUMN_KEWEN_ID + " = " + kewenId;
        String[] selectionArgs = {word};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(DictProvider.FAVORITE_WORD_URI, projection, selection,
                    selectionArgs, null);
            // The finally block still closes the cursor after this return.
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Counts all rows whose book_id equals bookId and returns 0 on a null cursor or on error;
     * unlike queryWordsByBook, a negative id is matched literally and not treated as all books.
     */
    public static int countWordsByBook(Context context, int bookId) {
        String selection = COLUMN_BOOK_ID + " = " + bookId;
        Cursor c = null;
        try {
            // A null projection asks for every column; only the number of rows is used.
            c = context.getContentResolver().query(DictProvider.FAVORITE_WORD_URI, null, selection, null, null);
            if (c != null) {
                return c.getCount();
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Saves a word and returns true only when the provider gives back a non-null Uri for the new
     * row.
     */
    public static boolean insertWord(Context context, FavoriteData.WordEntry entry) {
        boolean result = false;
        // A word missing its book, lesson or unit data is passed to DebugUtils with its fields for
        // diagnosis; when that call returns, the insert goes ahead anyway, though queryWordsByBook
        // will not list such a row.
        if (entry.bookId == 0 || entry.kewenId == 0 || TextUtils.isEmpty(entry.kewenName) || TextUtils.isEmpty(entry.unitName)
                || entry.unitNumber == 0) {
            DebugUtils.throwIfDebuggableWithMessage(entry.word + " mBookId:" + entry.bookId + " mKewenId:" + entry.kewenId + " mKewenName:" + entry.kewenName
                    + " mKewenNumber:" + entry.kewenNumber + " mUnitName:" + entry.unitName + " mUnitNumber:" + entry.unitNumber);
        }
        try {
            final ContentResolver resolver = context.getContentResolver();
            // Deleting an earlier copy first keeps one row per book, lesson and word; saving the
            // word again gives it a new row with the new time.
            deleteDuplicateWord(resolver, entry.bookId, entry.kewenId, entry.word);
            // Trimming runs after the duplicate delete. At 5000 rows with a new word, the oldest
            // row is removed and the insert brings the table back to 5000; if a duplicate was
            // removed first, 4999 rows remain, nothing is trimmed and the insert gives 5000.
            trimToMaxRows(resolver);
            ContentValues values = new ContentValues();
            values.put(COLUMN_BOOK_ID, entry.bookId);
            values.put(COLUMN_WORD, entry.word);
            values.put(COLUMN_PINYIN, entry.pinyin);
            values.put(COLUMN_TIME, entry.time);
            values.put(COLUMN_TYPE, entry.type);
            values.put(COLUMN_KEWEN_ID, entry.kewenId);
            values.put(COLUMN_KEWEN_NUMBER, entry.kewenNumber);
            values.put(COLUMN_KEWEN_NAME, entry.kewenName);
            values.put(COLUMN_UNIT_NUMBER, entry.unitNumber);
            values.put(COLUMN_UNIT_NAME, entry.unitName);
            Uri newRow = resolver.insert(DictProvider.FAVORITE_WORD_URI, values);
            if (newRow != null) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        }
        return result;
    }

    /**
     * Deletes the row whose _id equals entry.extraFlag and returns the same entry on success, or
     * null when no row was deleted or an error occurred; the entry needs an extraFlag filled in by
     * queryWordsByBook.
     */
    public static FavoriteData.WordEntry removeWord(Context context, FavoriteData.WordEntry entry) {
        try {
            ContentResolver resolver = context.getContentResolver();
            String selection = COLUMN_ID + "=" + entry.extraFlag;
            if (resolver.delete(DictProvider.FAVORITE_WORD_URI, selection, null) > 0) {
                return entry;
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        }
        return null;
    }

    /**
     * Deletes by the same book, lesson and word key that existsWord and deleteDuplicateWord use;
     * true means at least one row was deleted.
     */
    public static boolean removeWordByKey(Context context, int bookId, int kewenId, String word) {
        boolean result = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            String selection = COLUMN_BOOK_ID + " = " + bookId + " AND " + COLUMN_KEWEN_ID + " = " + kewenId + " AND " + COLUMN_WORD + "= ?";
            String[] selectionArgs = {word};
            if (resolver.delete(DictProvider.FAVORITE_WORD_URI, selection, selectionArgs) > 0) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        }
        return result;
    }

    /**
     * Deletes every favorite word of one book; false is returned only when the delete throws.
     */
    public static boolean deleteWordsByBook(Context context, int bookId) {
        String selection = COLUMN_BOOK_ID + " = " + bookId;
        try {
            context.getContentResolver().delete(DictProvider.FAVORITE_WORD_URI, selection, null);
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
            return false;
        }
        // Returns true even when no rows matched.
        return true;
    }

    /**
     * Deletes all rows matching the book, lesson and word key; errors are reported here and not
     * rethrown, so insertWord goes on to insert.
     */
    private static void deleteDuplicateWord(ContentResolver resolver, int bookId, int kewenId, String word) {
        Cursor c = null;
        try {
            String selection = COLUMN_BOOK_ID + " = " + bookId + " AND " + COLUMN_KEWEN_ID + " = " + kewenId + " AND " + COLUMN_WORD + "= ?";
            String[] selectionArgs = {word};
            c = resolver.query(DictProvider.FAVORITE_WORD_URI, null, selection, selectionArgs, null);
            // The delete runs only when the query finds at least one match.
            if (c != null && c.getCount() > 0) {
                resolver.delete(DictProvider.FAVORITE_WORD_URI, selection, selectionArgs);
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes the single oldest row by time once the table holds MAX_ROW_COUNT rows or more.
     */
    private static void trimToMaxRows(ContentResolver resolver) {
        //limit max row count
        Cursor c = null;
        try {
            String[] projection = {COLUMN_ID};
            // Sorting by time ascending puts the oldest entry first; rows with equal times are
            // taken in the order the provider returns them.
            c = resolver.query(DictProvider.FAVORITE_WORD_URI, projection, null, null, COLUMN_TIME + " ASC");
            if (c != null && c.getCount() >= MAX_ROW_COUNT) {
                c.moveToFirst();
                // Only the first row's _id is deleted, so each call removes at most one row.
                String selection = COLUMN_ID + "=" + c.getInt(c.getColumnIndex(COLUMN_ID));
                resolver.delete(DictProvider.FAVORITE_WORD_URI, selection, null);
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
