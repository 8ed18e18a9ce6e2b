/*
 * Loads rows of the SQLite "book" table into Book objects. Each query first turns a bit flag into
 * a column list with columnsFor, then runs the query and walks the cursor, turning every row into
 * a Book with readBook. The cursor is closed in a finally block. readBook fills only the fields
 * whose columns were requested. It decodes the image blob into a Bitmap and the catalog JSON into
 * Kewen entries. Most queries catch OutOfMemoryError: they report it, recycle any bitmaps already
 * decoded, and call themselves again with the image bit cleared, so callers get books without
 * covers rather than an error.
 */
package com.kk.kkyuwen.db.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.log.Analytics;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDao {

    /**
     * Valid values of the term column; queryByGradeAndTerm rejects anything outside
     * TERM_FIRST..TERM_SECOND.
     */
    public static final int TERM_FIRST = 1;
    public static final int TERM_SECOND = 2;
    private static final String TABLE_BOOK = "book";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_GRADE_ID = "grade_id";
    private static final String COLUMN_TERM = "term";
    private static final String COLUMN_PRESS_ID = "press_id";
    private static final String COLUMN_CATALOG = "catalog";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_SUPPORT_VERSION = "supportVersion";
    private static final String COLUMN_ALIAS = "alias";
    /**
     * Keys read inside the catalog JSON: KEY_CATALOG names the array, and the others name the
     * fields of each array entry.
     */
    private static final String KEY_CATALOG = "c";
    private static final String KEY_KEWEN_NAME = "m";
    private static final String KEY_KEWEN_NUMBER = "n";
    private static final String KEY_UNIT_NAME = "u";
    private static final String KEY_UNIT_NUMBER = "b";
    private static final String KEY_KEWEN_ID = "i";
    private static final String KEY_TYPOGRAPHY = "t";

    /**
     * One bit per column, combined with | to choose what a query loads. For example FLAG_GRADE_ID
     * | FLAG_TERM is 2 | 4 = 6.
     */
    public static final long FLAG_ID = 1 << 0;
    public static final long FLAG_GRADE_ID = 1 << 1;
    public static final long FLAG_TERM = 1 << 2;
    public static final long FLAG_PRESS_ID = 1 << 3;
    public static final long FLAG_CATALOG = 1 << 4;
    public static final long FLAG_IMAGE = 1 << 5;
    public static final long FLAG_SUPPORT_VERSION = 1 << 6;
    public static final long FLAG_ALIAS = 1 << 7;
    private static final String TAG = BookDao.class.getSimpleName();


    /**
     * Books whose grade_id equals gradeId, ordered by press_id ascending. An empty result or a
     * non-OOM failure gives an empty or partly filled list, never null.
     */
    static List<Book> queryByGrade(SQLiteDatabase db, int gradeId, long flag) {
        // The id column is always forced in, so every returned Book carries bookId whatever the
        // caller asked for.
        long tempFlag = flag | FLAG_ID;
        List<String> columns = columnsFor(tempFlag);
        // Starts with capacity 0 and is replaced by a list sized to the row count only when rows
        // exist.
        List<Book> books = new ArrayList<>(0);
        String selection = COLUMN_GRADE_ID + "=" + gradeId;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_BOOK,
                    columns.toArray(new String[0]),
                    selection, null, null, null,
                    COLUMN_PRESS_ID + " ASC");
            if (cursor != null && (cursor.getCount() > 0)) {
                books = new ArrayList<>(cursor.getCount());
                // The do/while is safe only because getCount() > 0 was just checked, so
                // moveToFirst has a row to land on.
                cursor.moveToFirst();
                do {
                    books.add(readBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (OutOfMemoryError e) {
            // Frame 0 of a fresh Throwable is this method at this line, so the report names the
            // catch site rather than where the error arose.
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
            // books holds whatever rows were read before memory ran out; their bitmaps are
            // recycled so the retry has room.
            for (Book book : books) {
                if (book.image != null) {
                    book.image.recycle();
                    book.image = null;
                }
            }
            books.clear();
            System.gc();
            // retry without loading the cover images
            books = queryByGrade(db, gradeId, tempFlag & ~FLAG_IMAGE);
        } catch (Exception e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an OutOfMemoryError this is the list from the image-free retry, not the partial
        // list cleared above.
        return books;
    }

    /**
     * Like queryByGrade, but also filtered on term and still ordered by press_id.
     */
    static List<Book> queryByGradeAndTerm(SQLiteDatabase db, int gradeId, int term, long flag) {
        List<Book> books = new ArrayList<>(0);
        // A term other than 1 or 2 returns the empty list without touching the database.
        if (term < TERM_FIRST || term > TERM_SECOND) {
            return books;
        }
        long tempFlag = flag | FLAG_ID;
        List<String> columns = columnsFor(tempFlag);
        String selection = COLUMN_GRADE_ID + "=" + gradeId + " and " + COLUMN_TERM + "=" + term;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_BOOK,
                    columns.toArray(new String[0]),
                    selection, null, null, null,
                    COLUMN_PRESS_ID + " ASC");
            if (cursor != null && (cursor.getCount() > 0)) {
                books = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    books.add(readBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (OutOfMemoryError e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
            for (Book book : books) {
                if (book.image != null) {
                    book.image.recycle();
                    book.image = null;
                }
            }
            books.clear();
            System.gc();
            // The retry keeps gradeId and term and drops only the image bit, so the caller gets
            // the same rows without covers.
            books = queryByGradeAndTerm(db, gradeId, term, tempFlag & ~FLAG_IMAGE);
        } catch (Exception e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * Every book in the table ordered by press_id, with the same retry-without-images handling on
     * OutOfMemoryError.
     */
    static List<Book> queryAll(SQLiteDatabase db, long flag) {
        long tempFlag = flag | FLAG_ID;
        List<String> columns = columnsFor(tempFlag);
        List<Book> books = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_BOOK,
                    columns.toArray(new String[0]),
                    null, null, null, null,
                    COLUMN_PRESS_ID + " ASC");
            if (cursor != null && (cursor.getCount() > 0)) {
                books = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    books.add(readBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (OutOfMemoryError e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
            for (Book book : books) {
                if (book.image != null) {
                    book.image.recycle();
                    book.image = null;
                }
            }
            books.clear();
            System.gc();
            books = queryAll(db, tempFlag & ~FLAG_IMAGE);
        } catch (Exception e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * 查询所有教材的方法
     */
    static List<Book> queryAllById(SQLiteDatabase db, long flag) {
        // The rows come back in _id order rather than press order.
        long tempFlag = flag | FLAG_ID;
        List<String> columns = columnsFor(tempFlag);
        // Unlike its siblings, this method has no OutOfMemoryError branch, so that error reaches
        // the caller; finally still closes the cursor.
        List<Book> books = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_BOOK,
                    columns.toArray(new String[0]), null,
                    null, null, null, COLUMN_ID + " ASC");
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    books.add(readBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * Books of one press ordered by grade_id and then term, so for a given press the first-term
     * book of a grade comes before its second-term book.
     */
    static List<Book> queryByPress(SQLiteDatabase db, int press, long flag) {
        long tempFlag = flag | FLAG_ID;
        List<String> columns = columnsFor(tempFlag);
        String selection = COLUMN_PRESS_ID + "=" + press;
        List<Book> books = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_BOOK,
                    columns.toArray(new String[0]),
                    selection, null, null, null,
                    COLUMN_GRADE_ID + " ASC, " + COLUMN_TERM + " ASC");
            if (cursor != null && (cursor.getCount() > 0)) {
                books = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    books.add(readBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (OutOfMemoryError e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
            for (Book book : books) {
                if (book.image != null) {
                    book.image.recycle();
                    book.image = null;
                }
            }
            books.clear();
            System.gc();
            books = queryByPress(db, press, tempFlag & ~FLAG_IMAGE);
        } catch (Exception e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * Returns a Book even when no row matches; that Book keeps its default zeros and empty
     * catalog, so isValid() reports false for a missing id.
     */
    static Book queryById(SQLiteDatabase db, int id, long flag) {
        long tempFlag = flag | FLAG_ID;
        List<String> columns = columnsFor(tempFlag);
        String selection = COLUMN_ID + "=" + id;
        Cursor cursor = null;
        // Pre-built so the method never returns null, even when the query finds nothing or throws.
        Book book = new Book();
        try {
            cursor = db.query(TABLE_BOOK,
                    columns.toArray(new String[0]),
                    selection, null, null, null, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                book = readBook(columns, cursor);
            }
        } catch (OutOfMemoryError e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
            // This checks the Book held before readBook ran; a bitmap decoded inside a readBook
            // call that failed is not reachable here.
            if (book.image != null) {
                book.image.recycle();
                book.image = null;
            }
            System.gc();
            // The result of the image-free retry replaces the Book entirely.
            book = queryById(db, id, tempFlag & ~FLAG_IMAGE);
        } catch (Exception e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    /**
     * Rows come back ordered by grade and then term, like queryByPress. Running out of memory
     * retries without images; any other Exception is reported and the rows read so far returned.
     */
    static List<Book> queryByPressWithIds(SQLiteDatabase db, String ids, int press, long flag) {
        // Results are collected directly into this list, with no capacity hint.
        List<Book> books = new ArrayList<>();
        long tempFlag = flag | FLAG_ID;
        List<String> columns = columnsFor(tempFlag);
        // ids is split outside the try block, so a null ids throws NullPointerException to the
        // caller. An empty string still yields one element, which is bound to one placeholder.
        String[] strings = ids.split(",");
        StringBuilder builder = new StringBuilder();
        // Builds one placeholder per id. For ids "3,4" and press 2 the selection becomes "grade_id
        // IN (?,?) AND press_id=2", with "3" and "4" bound as arguments.
        for (int i = 0; i < strings.length; i++) {
            builder.append(i == 0 ? COLUMN_GRADE_ID + " IN (?" : ",?");
        }
        builder.append(") AND ");
        // press is concatenated into the SQL, while the grade ids are passed as bound arguments.
        String selection = builder.toString() + "" +COLUMN_PRESS_ID + "=" + press;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_BOOK,
                    columns.toArray(new String[0]),
                    selection, strings, null, null,
                    COLUMN_GRADE_ID + " ASC, " + COLUMN_TERM + " ASC");
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    books.add(readBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (OutOfMemoryError e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
            for (Book book : books) {
                if (book.image != null) {
                    book.image.recycle();
                    book.image = null;
                }
            }
            books.clear();
            System.gc();
            // The retry passes the original ids string, so it is split and bound again the same
            // way.
            books = queryByPressWithIds(db, ids, press, tempFlag & ~FLAG_IMAGE);
        } catch (Exception e) {
            StackTraceElement where = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * Builds one Book from the cursor's current row. Each field is read only if its column is in
     * the list the query used, so unrequested fields keep their defaults (0, null or an empty
     * catalog).
     */
    private static Book readBook(List<String> columns, Cursor cursor) {
        Book book = new Book();
        // getColumnIndex looks columns up by name, so the order columnsFor produced does not
        // matter here.
        if (columns.contains(COLUMN_ID)) {
            book.bookId = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_ID));
        }
        if (columns.contains(COLUMN_GRADE_ID)) {
            book.gradeId = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_GRADE_ID));
        }
        if (columns.contains(COLUMN_IMAGE)) {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(
                    COLUMN_IMAGE));
            // A NULL blob leaves image null. BitmapFactory.decodeStream also returns null when the
            // bytes cannot be decoded, so callers must null-check image.
            if (bytes != null) {
                book.image = BitmapFactory.decodeStream(
                        new ByteArrayInputStream(bytes));
            }
        }
        if (columns.contains(COLUMN_PRESS_ID)) {
            book.pressId = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_PRESS_ID));
        }
        if (columns.contains(COLUMN_TERM)) {
            book.term = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_TERM));
        }
        if (columns.contains(COLUMN_CATALOG)) {
            // catalog is reset to a new list whenever the column is requested, so it is empty
            // rather than null when the stored text is null or empty.
            book.catalog = new ArrayList<>();
            String json = cursor.getString(cursor.getColumnIndex(
                    COLUMN_CATALOG));
            if (!TextUtils.isEmpty(json)) {
                try {
                    // The stored text must be a JSON object whose KEY_CATALOG entry is an array;
                    // every element must carry all six keys, with the id, unit number and
                    // typography values readable as ints.
                    JSONArray array = new JSONObject(json).getJSONArray(KEY_CATALOG);
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        Kewen kewen = new Kewen();
                        JSONObject object = array.getJSONObject(i);
                        kewen.mKewenId = object.getInt(KEY_KEWEN_ID);
                        kewen.mKewenName = object.getString(KEY_KEWEN_NAME);
                        kewen.mKewenNumber = object.getString(KEY_KEWEN_NUMBER);
                        kewen.mUnitName = object.getString(KEY_UNIT_NAME);
                        kewen.mUnitNumber = object.getInt(KEY_UNIT_NUMBER);
                        kewen.mTypography = object.getInt(KEY_TYPOGRAPHY);
                        book.catalog.add(kewen);
                    }
                } catch (Exception e) {
                    StackTraceElement where = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(where.getFileName() + ":" + where.getLineNumber(),
                            e.toString());
                    book.catalog.clear();
                }
            }
        }
        if (columns.contains(COLUMN_SUPPORT_VERSION)) {
            book.supportVersion = cursor.getInt(cursor.getColumnIndex(
                    COLUMN_SUPPORT_VERSION));
        }
        if (columns.contains(COLUMN_ALIAS)) {
            book.alias = cursor.getString(cursor.getColumnIndex(
                    COLUMN_ALIAS));
        }
        return book;
    }

    /**
     * Turns flag bits into column names. For example flag 7 (id, grade, term) gives [_id,
     * grade_id, term]. Bits with no matching column are ignored.
     */
    private static List<String> columnsFor(long flag) {
        List<String> columns = new LinkedList<>();
        if ((flag & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((flag & FLAG_CATALOG) != 0) {
            columns.add(COLUMN_CATALOG);
        }
        if ((flag & FLAG_GRADE_ID) != 0) {
            columns.add(COLUMN_GRADE_ID);
        }
        if ((flag & FLAG_PRESS_ID) != 0) {
            columns.add(COLUMN_PRESS_ID);
        }
        if ((flag & FLAG_TERM) != 0) {
            columns.add(COLUMN_TERM);
        }
        if ((flag & FLAG_IMAGE) != 0) {
            columns.add(COLUMN_IMAGE);
        }
        if ((flag & FLAG_SUPPORT_VERSION) != 0) {
            columns.add(COLUMN_SUPPORT_VERSION);
        }
        if ((flag & FLAG_ALIAS) != 0) {
            columns.add(COLUMN_ALIAS);
        }
        return columns;
    }

    /**
     * Plain holder for one row. The image Bitmap can be large, which is why the queries recycle it
     * and retry without images when memory runs out.
     */
    public static class Book {
        public int bookId;
        public int gradeId;
        public int term;
        public int pressId;
        public Bitmap image;
        public int supportVersion;
        public String alias;
        /**
         * Initialised empty so a Book built without the catalog column still has a non-null list.
         */
        public ArrayList<Kewen> catalog = new ArrayList<>();

        /**
         * A book counts as valid only when id, grade and press are non-zero and the catalog has at
         * least one entry. A Book loaded without FLAG_CATALOG, FLAG_GRADE_ID or FLAG_PRESS_ID
         * therefore always fails this check.
         */
        public boolean isValid() {
            return (this.bookId != 0)
                    && (this.gradeId != 0)
                    && (this.pressId != 0)
                    && (this.catalog != null)
                    && (this.catalog.size() != 0);
        }
    }
}
