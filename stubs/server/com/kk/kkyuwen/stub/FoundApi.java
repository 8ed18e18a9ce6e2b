/*
 * Stand-in for the backend endpoints of the found area: the plaza's recommended recordings
 * (voice/recommend.do, every released recording, newest first, paged, with its lesson's book from
 * the lesson data), the found page's news
 * (news/found.do, the content server's three newest articles, SocialApi's), the play report (voice/play.do,
 * counts a play), the praise (voice/praise.do, once per user, needs the session) and the avatars the
 * rows show (images.example/avatar/<uid>.png: the user's uploaded portrait). The friends' list (voice/friend_release.do) is the record area's (RecordApi).
 */
package com.kk.kkyuwen.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FoundApi {

    static void register(BackendStub s) {
        s.route("api.example", "/voice/recommend.do", FoundApi::recommend);
        s.route("api.example", "/news/found.do", FoundApi::news);
        s.route("api.example", "/voice/play.do", FoundApi::play);
        s.route("api.example", "/voice/praise.do", FoundApi::praise);
        s.route("images.example", "/avatar/", FoundApi::avatar);
    }

    /** The users who praised each recording (vid to user ids). */
    @SuppressWarnings("unchecked")
    static Map<String, Set<String>> praises() {
        return (Map<String, Set<String>>) BackendStub.store().computeIfAbsent("praises", k -> new ConcurrentHashMap<String, Set<String>>());
    }

    /** A released recording of a lesson by a user, as an upload leaves it (no file kept). */
    public static String release(String uid, int kewen, String vname) {
        RecordApi.Voice v = new RecordApi.Voice();
        v.vid = "p" + (RecordApi.voices().size() + 1) + "_" + uid;
        v.uid = uid;
        v.kewen = kewen;
        v.vname = vname;
        v.time = System.currentTimeMillis();
        RecordApi.voices().add(v);
        return v.vid;
    }

    /** "kewen" filters by lesson, "page" and "size" cut the page; a session that is gone answers -305. */
    static void recommend(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        String uid = RecordApi.user(ex);
        String sid = BackendStub.cookie(ex, "UDBSESSIONID");
        if (uid == null && sid != null && !sid.isEmpty()) {
            BackendStub.status(ex, -305, "登录已过期");
            return;
        }
        int kewen = toInt(p.get("kewen"));
        int page = Math.max(1, toInt(p.get("page")));
        int size = p.containsKey("size") ? toInt(p.get("size")) : 20;
        List<RecordApi.Voice> match = new ArrayList<RecordApi.Voice>();
        for (RecordApi.Voice v : RecordApi.voices()) {
            if (kewen <= 0 || v.kewen == kewen) {
                match.add(0, v);
            }
        }
        StringBuilder sb = new StringBuilder("{\"status\":200,\"data\":[");
        for (int i = (page - 1) * size, n = 0; i < match.size() && n < size; i++, n++) {
            sb.append(n == 0 ? "" : ",").append(RecordApi.json(match.get(i), uid));
        }
        BackendStub.json(ex, sb.append("]}").toString());
    }

    /** The found page's news: the newest articles of the content server, by id and title. */
    static void news(HttpExchange ex) throws IOException {
        List<SocialApi.Article> all = new ArrayList<SocialApi.Article>(SocialApi.articles());
        all.sort((x, y) -> Long.compare(y.createTime, x.createTime));
        StringBuilder sb = new StringBuilder("{\"status\":200,\"data\":[");
        for (int i = 0; i < Math.min(3, all.size()); i++) {
            sb.append(i == 0 ? "" : ",").append("{\"id\":").append(BackendStub.quote(all.get(i).id))
                    .append(",\"title\":").append(BackendStub.quote(all.get(i).name)).append('}');
        }
        BackendStub.json(ex, sb.append("]}").toString());
    }

    static void play(HttpExchange ex) throws IOException {
        String vid = BackendStub.params(ex).get("vid");
        for (RecordApi.Voice v : RecordApi.voices()) {
            if (v.vid.equals(vid)) {
                v.playCount++;
                BackendStub.status(ex, 200, "ok");
                return;
            }
        }
        BackendStub.status(ex, 404, "没有这个朗读");
    }

    static void praise(HttpExchange ex) throws IOException {
        String uid = RecordApi.user(ex);
        String vid = BackendStub.params(ex).get("vid");
        if (uid == null) {
            BackendStub.status(ex, -304, "未登录");
        } else if (vid == null || !praises().computeIfAbsent(vid, k -> ConcurrentHashMap.newKeySet()).add(uid)) {
            BackendStub.status(ex, -403, "已赞过");
        } else {
            BackendStub.status(ex, 200, "ok");
        }
    }

    /** A stored file by its path, else the portrait that the user named by the path uploaded. */
    static void avatar(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = BackendStub.files().get("images.example" + path);
        AccountApi.User u = AccountApi.users().get(path.substring("/avatar/".length()).replaceFirst("\\.png$", ""));
        if (data == null && u != null && u.thumb.startsWith("http://images.example/")) {
            data = BackendStub.files().get(u.thumb.substring("http://".length()));
        }
        if (data == null) {
            BackendStub.send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
        } else {
            BackendStub.send(ex, 200, "image/png", data);
        }
    }

    /** The lesson's book, grade, term and press from the lesson data (LessonApi's book.db), as JSON keys. */
    static String bookOf(int kewen) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(LessonApi.dbPath, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT book_id, grade_id, term, press_id FROM text WHERE _id=?",
                new String[] {String.valueOf(kewen)})) {
            return c.moveToFirst() ? ",\"bid\":" + c.getInt(0) + ",\"gid\":" + c.getInt(1) + ",\"tid\":" + c.getInt(2)
                    + ",\"pid\":" + c.getInt(3) : "";
        } finally {
            db.close();
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
