/*
 * Reads one stylesheet string from the style_zi table of a database the caller has already opened,
 * matching on row id. The cursor is always closed in finally, and any query failure is reported to
 * Analytics and returned as an empty string.
 */
package com.kk.kkyuwen.db.detail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.kkyuwen.log.Analytics;

public class ZiStyleDao {

    private static final String ZI_TABLE = "style_zi";
    private static final String COLUMN_CSS = "css";
    private static final String COLUMN_ID = "_id";

    public static String loadCss(SQLiteDatabase database, int id) {
        Cursor cursor = null;
        final String[] columns = new String[] {COLUMN_CSS};
        final String where = COLUMN_ID + "=" + id;

        try {
            cursor = database.query(ZI_TABLE, columns, where, null, null, null, null);

            String css = "";
            // When no row matches, css stays empty; a stored NULL comes back from getString as
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int colIndex = cursor.getColumnIndex(COLUMN_CSS);
                css = cursor.getString(colIndex);
            }
            return css;
        } catch (Exception e) {
            final StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
