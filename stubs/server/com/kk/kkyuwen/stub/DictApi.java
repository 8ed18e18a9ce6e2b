/*
 * Stand-in for the backend endpoints of the dict area: the lesson search (api/book/search.do),
 * answered from the lessons of the bundled book data (src/main/assets/book.db).
 */
package com.kk.kkyuwen.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class DictApi {

    static final String BOOK_DB = "src/main/assets/book.db";
    /** Results a page. */
    static final int PAGE_SIZE = 10;

    static void register(BackendStub s) {
        s.route("api.example", "/api/book/search.do", DictApi::search);
    }

    /** Lessons whose name or author holds the keyword, page pageId (from 1) of PAGE_SIZE. */
    static void search(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        String keyword = p.get("keyword");
        int page;
        try {
            page = Integer.parseInt(p.get("pageId"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (keyword == null || keyword.trim().isEmpty() || page < 1) {
            BackendStub.status(ex, 400, "bad keyword or pageId");
            return;
        }
        String like = "%" + keyword.trim() + "%";
        StringBuilder data = new StringBuilder();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(BOOK_DB, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT _id, book_id, grade_id, term, press_id, name, kewenAuthor, lession"
                + " FROM text WHERE name LIKE ? OR kewenAuthor LIKE ? ORDER BY book_id, _id LIMIT ? OFFSET ?",
                new String[] {like, like, String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE)})) {
            while (c.moveToNext()) {
                data.append(data.length() == 0 ? "" : ",")
                        .append("{\"id\":").append(c.getInt(0))
                        .append(",\"bookId\":").append(c.getInt(1))
                        .append(",\"gradeId\":").append(c.getInt(2))
                        .append(",\"term\":").append(c.getInt(3))
                        .append(",\"pressId\":").append(c.getInt(4))
                        .append(",\"name\":").append(BackendStub.quote(c.getString(5)))
                        .append(",\"author\":").append(BackendStub.quote(c.getString(6)))
                        .append(",\"lession\":").append(BackendStub.quote(c.getString(7))).append('}');
            }
        } finally {
            db.close();
        }
        BackendStub.json(ex, "{\"status\":200,\"message\":\"ok\",\"data\":[" + data + "]}");
    }
}
