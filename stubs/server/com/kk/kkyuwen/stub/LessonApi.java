/*
 * Stand-in for the lesson area's backend: api.example/api/kewen/get.do (a lesson),
 * comment.do (a note), explain.do (the explanations) and the lesson audio on voice-cdn.example,
 * all read from the bundled book.db (the same data the book packages hold). The three api
 * answers are encrypted as the app's request classes decode them: Base64 of AES/ECB over the JSON.
 */
package com.kk.kkyuwen.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.kk.kkyuwen.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonApi {
    /** The key the app's CryptoUtils decrypts with (shared by app and server). */
    private static final byte[] KEY = "kkyuwen100.dict!".getBytes(StandardCharsets.US_ASCII);
    static String dbPath = new java.io.File("src/main/assets/book.db").getAbsolutePath();

    static void register(BackendStub s) {
        s.route("api.example", "/api/kewen/get.do", ex -> answer(ex, "get"));
        s.route("api.example", "/api/kewen/comment.do", ex -> answer(ex, "comment"));
        s.route("api.example", "/api/kewen/explain.do", ex -> answer(ex, "explain"));
        s.route("voice-cdn.example", "/kewen/", LessonApi::audio);
    }

    private static void answer(HttpExchange ex, String what) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        Map<String, Object> resp = new LinkedHashMap<String, Object>();
        Object data = null;
        if (signed(p)) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            try {
                if (what.equals("get")) {
                    data = lesson(db, Integer.parseInt(p.get("textId")));
                } else if (what.equals("comment")) {
                    data = note(db, Integer.parseInt(p.get("kewenId")),
                            Integer.parseInt(p.get("noteId")), Integer.parseInt(p.get("ctype")));
                } else {
                    data = explains(db, Integer.parseInt(p.get("kewenId")));
                }
            } finally {
                db.close();
            }
            resp.put("status", data == null ? 404 : 200);
        } else {
            resp.put("status", 403);
        }
        resp.put("data", data);
        BackendStub.send(ex, 200, "text/plain; charset=UTF-8", encrypt(new Gson().toJson(resp)));
    }

    /** The sign the app adds (ApiSigner): MD5 hex of the other values and the blank extra, sorted. */
    private static boolean signed(Map<String, String> p) throws IOException {
        List<String> values = new ArrayList<String>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sign")) {
                values.add(e.getValue());
            }
        }
        values.add("");
        Collections.sort(values);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.join("", values).getBytes())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(p.get("sign"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Map<String, Object> lesson(SQLiteDatabase db, int id) {
        Cursor c = db.rawQuery("SELECT _id, book_id, name, lession, unit, unit_number, text, type, write, read,"
                + " expressions, cizu, voice IS NOT NULL OR EXISTS(SELECT 1 FROM audio WHERE kewenId=text._id)"
                + " FROM text WHERE _id=?", new String[] {String.valueOf(id)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Map<String, Object> k = new LinkedHashMap<String, Object>();
            k.put("id", c.getInt(0));
            k.put("bookId", c.getInt(1));
            k.put("name", c.getString(2));
            k.put("lession", c.getString(3));
            k.put("unit", c.getString(4));
            k.put("unitNumber", c.getInt(5));
            k.put("text", CryptoUtils.xorDecode(c.getString(6)));
            k.put("type", c.getInt(7));
            k.put("write", words(c.getString(8), "w"));
            k.put("read", words(c.getString(9), "r"));
            k.put("expressions", words(c.getString(10), "e"));
            k.put("cizu", words(c.getString(11), "r"));
            if (c.getInt(12) != 0) {
                k.put("voice", "http://voice-cdn.example/kewen/" + id + ".mp3");
            }
            return k;
        } finally {
            c.close();
        }
    }

    /** A word column {"w":[{"n":..,"p":..}]} as the list of its words. */
    private static List<Map<String, String>> words(String json, String key) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            JSONArray arr = new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < arr.length(); i++) {
                Map<String, String> w = new LinkedHashMap<String, String>();
                w.put("n", arr.getJSONObject(i).getString("n"));
                w.put("p", arr.getJSONObject(i).optString("p"));
                list.add(w);
            }
        } catch (Exception e) {
            // an empty or missing column: no words
        }
        return list;
    }

    /** ctype 0: the term note noteId of the lesson; ctype 1: the lesson's own note. */
    private static Map<String, Object> note(SQLiteDatabase db, int kewenId, int noteId, int ctype) {
        Cursor c = ctype == 1
                ? db.rawQuery("SELECT _id, kewenId, word, content, ctype FROM note WHERE kewenId=? AND ctype=1",
                        new String[] {String.valueOf(kewenId)})
                : db.rawQuery("SELECT _id, kewenId, word, content, ctype FROM note WHERE _id=? AND kewenId=? AND ctype=0",
                        new String[] {String.valueOf(noteId), String.valueOf(kewenId)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Map<String, Object> n = new LinkedHashMap<String, Object>();
            n.put("id", c.getInt(0));
            n.put("kewenId", c.getInt(1));
            n.put("word", c.getString(2));
            n.put("content", CryptoUtils.xorDecode(c.getString(3)));
            n.put("ctype", c.getInt(4));
            return n;
        } finally {
            c.close();
        }
    }

    private static List<Map<String, Object>> explains(SQLiteDatabase db, int kewenId) {
        Cursor c = db.rawQuery("SELECT _id, kewenId, title, content, ctype, nodeType, pid, vsort FROM explains"
                + " WHERE kewenId=? ORDER BY pid, vsort", new String[] {String.valueOf(kewenId)});
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            while (c.moveToNext()) {
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("id", c.getInt(0));
                e.put("kewenId", c.getInt(1));
                e.put("title", c.getString(2));
                e.put("content", CryptoUtils.xorDecode(c.getString(3)));
                e.put("ctype", c.getInt(4));
                e.put("nodeType", c.getInt(5));
                e.put("pid", c.getInt(6));
                e.put("vsort", c.getDouble(7));
                list.add(e);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The lesson audio: its audio rows one after another, else its text.voice blob. HEAD too. */
    private static void audio(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".mp3", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.rawQuery("SELECT audio FROM audio WHERE kewenId=? ORDER BY _id", new String[] {id});
            while (c.moveToNext()) {
                out.write(c.getBlob(0));
            }
            c.close();
            if (out.size() == 0) {
                c = db.rawQuery("SELECT voice FROM text WHERE _id=? AND voice IS NOT NULL", new String[] {id});
                if (c.moveToFirst()) {
                    out.write(c.getBlob(0));
                }
            }
            c.close();
        } finally {
            db.close();
        }
        if (out.size() == 0) {
            BackendStub.send(ex, 404, "text/plain", new byte[0]);
        } else if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, -1);
        } else {
            BackendStub.send(ex, 200, "audio/mpeg", out.toByteArray());
        }
    }

    /** The inverse of CryptoUtils.decrypt: UTF-8 padded with NULs to whole blocks, AES/ECB, Base64. */
    static byte[] encrypt(String json) {
        try {
            byte[] plain = json.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(plain.length + 15) / 16 * 16];
            System.arraycopy(plain, 0, padded, 0, plain.length);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.getEncoder().encode(cipher.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
