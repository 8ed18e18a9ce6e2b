/*
 * Keeps a bounded, newest-first list of search strings, each tagged with a search type, through
 * the content provider at DictProvider.SEARCH_HISTORY_URI. insert first calls pruneOld, which
 * drops older rows with the same string and type as well as rows past the size limit. It then adds
 * the new row stamped with System.currentTimeMillis(). When pruning succeeds, the table holds at
 * most MAX_HISTORY_SIZE rows and each string-and-type pair appears once. getAll returns rows
 * ordered by that time, count reports the row count, and deleteByString and clear remove rows
 * without catching exceptions.
 */
package com.kk.kkyuwen.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;

import java.util.ArrayList;

/**
 * Access database storing user recent search field text
 */
public class SearchHistoryTable {
    public static final String TABLE_NAME = "search_history";
    private static final String ID_COLUMN = "_id";
    /**
     * These are tag values for search_type, but insert accepts any int. pruneOld treats the same
     * string under two different types as separate entries.
     */
    public static final int SEARCH_TYPE_FIRST = 1;
    public static final int SEARCH_TYPE_SECOND = 2;
    public static final String STRING_COLUMN = "search_string";
    public static final String TYPE_COLUMN = "search_type";
    public static final String TIME_COLUMN = "search_time";

    /**
     * search_time holds epoch milliseconds as an INTEGER, so sorting by it gives true time order,
     * unlike record_time in the recordings table.
     */
    public static final String CREATE_TABLE_SQL =
        "CREATE TABLE IF NOT EXISTS " + "\"" + TABLE_NAME + "\"" + "( "
                + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + STRING_COLUMN + " TEXT, "
                + TYPE_COLUMN + " INTEGER, "
                + TIME_COLUMN + " INTEGER)";

    //The max history size that should be kept
    private static final int MAX_HISTORY_SIZE = 20;

    public static ArrayList<SearchHistoryItem> getAll(Context context) {
        // Callers get this capacity-0 list when there are no rows or the query fails. When rows
        // exist it is replaced by a list sized to the row count.
        ArrayList<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>(0);
        String[] projection = new String[] { STRING_COLUMN, TYPE_COLUMN };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI,
                    projection,
                    null,
                    null,
                    TIME_COLUMN + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                items = new ArrayList<SearchHistoryItem>(cursor.getCount());
                final int searchIndex = cursor.getColumnIndex(STRING_COLUMN);
                final int typeIndex = cursor.getColumnIndex(TYPE_COLUMN);

                do {
                    String search = cursor.getString(searchIndex);
                    int searchType = cursor.getInt(typeIndex);
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.keyword = search;
                    item.searchType = searchType;
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReportWithType(className + ":" + line, e.toString(), "database_corruption3", "error_report_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public static int count(Context context) {
        Cursor c = null;
        try {
            // A null projection fetches every column, but only the row count is used.
            c = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI,
                    null,
                    null,
                    null,
                    null);

            // Returning inside the try block still runs finally, so the cursor is closed after its
            // count has been read.
            return c != null ? c.getCount() : 0;
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReportWithType(className + ":" + line, e.toString(), "database_corruption3", "error_report_provider_key");

            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static boolean insert(Context context, String str, int searchType) {
        boolean ret = false;
        // A null or empty string is ignored, and insert returns false.
        if (!TextUtils.isEmpty(str)) {
            try {
                ContentResolver db = context.getContentResolver();

                // drop earlier entries of the same search and entries beyond the history limit
                pruneOld(db, str, searchType);

                // Insert the newest search
                ContentValues values = new ContentValues();
                values.put(STRING_COLUMN, str);
                values.put(TYPE_COLUMN, searchType);
                // The history is ordered by wall-clock time. If the device clock is set back, this
                // entry sorts below entries written earlier.
                values.put(TIME_COLUMN, System.currentTimeMillis());

                Uri uri = db.insert(DictProvider.SEARCH_HISTORY_URI, values);
                if (uri != null) {
                    ret = true;
                }
            } catch (Exception e) {
                StackTraceElement[] elements = new Throwable().getStackTrace();
                String className = elements[0].getFileName();
                int line = elements[0].getLineNumber();
                Analytics.onErrorReportWithType(className + ":" + line, e.toString(), "database_corruption3", "error_report_provider_key");

            }
        }
        return ret;
    }

    /**
     * Unlike insert, this method does not catch exceptions, and word must not be null because
     * contains is called on it. Every row with this exact string is removed, whatever its type.
     */
    public static void deleteByString(Context context, String word) {
        ContentResolver db = context.getContentResolver();

        //Single quotes in words can cause database.delete send SQLiteException.
        //Avoiding by doubling the single quotes
        if(word.contains("\'"))
            word = word.replace("'", "''");

        String whereClause = STRING_COLUMN + "='" + word + "'";
        db.delete(DictProvider.SEARCH_HISTORY_URI, whereClause, null);
    }

    public static void clear(Context context) {
        ContentResolver db = context.getContentResolver();
        // A null selection deletes every row of the table, and any provider exception reaches the
        // caller.
        db.delete(DictProvider.SEARCH_HISTORY_URI, null, null);
    }

    /**
     * Rows are ranked newest first, skipping rows with the same string and type. Rows ranked at
     * MAX_HISTORY_SIZE or beyond are deleted by row id, leaving room for the new entry.
     */
    private static void pruneOld(ContentResolver db, String str, int searchType) {
        // delete all the entries beyond the newest MAX_HISTORY_SIZE - 1 ones,
        // and the earlier entries with the same string and type

        ArrayList<String> oldIds = new ArrayList<String>();
        // This list holds the search strings of matching rows, not their ids. They are deleted
        // below by string and type.
        ArrayList<String> ghostIds = new ArrayList<String>();
        
        String[] projection = new String[] { STRING_COLUMN, TYPE_COLUMN, ID_COLUMN };
        Cursor cursor = null;
        try {
            cursor = db.query(DictProvider.SEARCH_HISTORY_URI,
                    projection,
                    null,
                    null,
                    TIME_COLUMN + " DESC");
            // With no cursor or no rows there is nothing to prune, and insert goes on to add the
            // first entry.
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() == 0) {
                return;
            }
            
            cursor.moveToFirst();
            final int searchIndex = cursor.getColumnIndex(STRING_COLUMN);
            final int typeIndex = cursor.getColumnIndex(TYPE_COLUMN);
            final int idIndex = cursor.getColumnIndex(ID_COLUMN);
            
            // count is each row's rank among rows that differ from the new entry. A matching row
            // steps it back by one so it does not use up a slot.
            int count = 0;
            do {
                count++;
                String search = cursor.getString(searchIndex);
                // Take 21 rows where the 3rd matches: count runs 1, 2, 3, drops back to 2, and
                // reaches 20 on the 21st row. Only that row is queued here; the match is deleted
                // by string. That leaves 19 rows, and the new entry makes 20.
                if (count >= MAX_HISTORY_SIZE) {
                    oldIds.add(cursor.getString(idIndex));
                } else {
                    int searchType2 = cursor.getInt(typeIndex);
                    // Only rows in the top 20 are checked here. A matching row further down is
                    // already queued in oldIds.
                    if (search.equals(str) && searchType2 == searchType) {
                        count--;
                        ghostIds.add(search);
                    }
                }
            } while (cursor.moveToNext());

            for (String oldId : oldIds) {
                // Each id is bound as a selection argument, so no quoting is needed.
                db.delete(DictProvider.SEARCH_HISTORY_URI, ID_COLUMN + "=?", new String[] { oldId });
            }
            
            for (String ghostWord : ghostIds) {
                if (ghostWord.contains("'")) {
                    ghostWord = ghostWord.replace("'", "''");
                }
                // This deletes every row with this string and type at once. A repeat of the same
                // string in the list therefore deletes nothing more.
                String whereClause = STRING_COLUMN + "='" + ghostWord + "' AND " + TYPE_COLUMN + " = " + searchType;
                db.delete(DictProvider.SEARCH_HISTORY_URI, whereClause, null);
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String className = elements[0].getFileName();
            int line = elements[0].getLineNumber();
            Analytics.onErrorReportWithType(className + ":" + line, e.toString(), "database_corruption3", "error_report_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * SearchHistoryItem is a plain holder that getAll fills with one row's string and type.
     */
    public static class SearchHistoryItem {
        public String keyword;
        public int searchType;
    }
}
