/*
 * Stand-in for the backend endpoints of the books area: the data packages (info and zipped file,
 * with Range so a paused download continues), the offline books' versions, and the lessons'
 * reading audio with its config. Packages are the .db files in stubs/server/data, or the newer
 * versions its operator publishes (publish); the audio is the lessons' audio in the bundled book.db.
 */
package com.kk.kkyuwen.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BooksApi {

    static final File DATA = new File("stubs/server/data");
    static final String BOOK_DB = "src/main/assets/book.db";

    static void register(BackendStub s) {
        s.route("api.example", "/api/package/info.do", BooksApi::packageInfo);
        s.route("api.example", "/api/package/file.do", BooksApi::packageFile);
        s.route("api.example", "/api/book/versionAll.do", BooksApi::bookVersions);
        s.route("voice-cdn.example", "/kewen/audioconfig/download/", BooksApi::voiceConfig);
        s.route("voice-cdn.example", "/kewen/audio/", BooksApi::voiceFile);
    }

    /** The package's zip (its .db as the one entry), made once. */
    static byte[] zip(String name) throws IOException {
        Map<String, Object> store = BackendStub.store();
        byte[] zip = (byte[]) store.get("books.zip." + name);
        if (zip == null) {
            if (name.contains("/") || !new File(DATA, name + ".db").isFile()) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry(name + ".db"));
                z.write(db(name));
                z.closeEntry();
            }
            zip = out.toByteArray();
            store.put("books.zip." + name, zip);
        }
        return zip;
    }

    /** The package's .db: as its operator published it last, else the file in the data folder. */
    static byte[] db(String name) throws IOException {
        byte[] db = (byte[]) BackendStub.store().get("books.db." + name);
        return db != null ? db : Files.readAllBytes(new File(DATA, name + ".db").toPath());
    }

    /** SQLite's user_version: 4 bytes at offset 60 of the file. */
    static int version(String name) throws IOException {
        byte[] head = db(name);
        return ((head[60] & 0xff) << 24) | ((head[61] & 0xff) << 16) | ((head[62] & 0xff) << 8) | (head[63] & 0xff);
    }

    /** The operator publishes a newer version of the package: the same data, its user_version one up. */
    public static synchronized int publish(String name) {
        try {
            byte[] db = db(name).clone();
            int version = version(name) + 1;
            for (int i = 0; i < 4; i++) {
                db[60 + i] = (byte) (version >> (24 - 8 * i));
            }
            BackendStub.store().put("books.db." + name, db);
            BackendStub.store().remove("books.zip." + name);
            return version;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void packageInfo(HttpExchange ex) throws IOException {
        String name = BackendStub.params(ex).get("name");
        byte[] zip = name == null ? null : zip(name);
        if (zip == null) {
            BackendStub.status(ex, 404, "no such package");
            return;
        }
        int version = version(name);
        BackendStub.json(ex, "{\"status\":200,\"data\":{\"resource_name\":" + BackendStub.quote(name)
                + ",\"service_version\":" + version + ",\"service_userversion\":\"1." + version
                + "\",\"support_version\":2,\"update_content\":\"\",\"download_url\":"
                + BackendStub.quote("http://api.example/api/package/file.do?name=" + name)
                + ",\"resource_size\":" + zip.length + ",\"resource_md5\":\"" + hex("MD5", zip) + "\"}}");
    }

    static void packageFile(HttpExchange ex) throws IOException {
        String name = BackendStub.params(ex).get("name");
        byte[] zip = name == null ? null : zip(name);
        if (zip == null) {
            BackendStub.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        sendRange(ex, zip, "application/zip");
    }

    /** The whole body, or from "Range: bytes=N-" on with 206. */
    static void sendRange(HttpExchange ex, byte[] data, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            BackendStub.send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            BackendStub.send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        byte[] rest = new byte[data.length - from];
        System.arraycopy(data, from, rest, 0, rest.length);
        BackendStub.send(ex, 206, type, rest);
    }

    /** Every book package bookN.db in the data folder. */
    static void bookVersions(HttpExchange ex) throws IOException {
        StringBuilder sb = new StringBuilder("{\"status\":200,\"data\":[");
        File[] files = DATA.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.matches("book\\d+\\.db")) {
                    String name = n.substring(0, n.length() - 3);
                    if (sb.charAt(sb.length() - 1) == '}') {
                        sb.append(',');
                    }
                    sb.append("{\"bookId\":").append(name.substring(4)).append(",\"size\":").append(zip(name).length)
                            .append(",\"version\":").append(version(name)).append(",\"supportVersion\":2}");
                }
            }
        }
        BackendStub.json(ex, sb.append("]}").toString());
    }

    /** A lesson's audio as the bundled book.db holds it: its audio rows, else its voice blob. */
    static byte[] lessonAudio(SQLiteDatabase db, String kewenId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Cursor c = db.rawQuery("SELECT audio FROM audio WHERE kewenId=? ORDER BY _id", new String[] {kewenId});
        while (c.moveToNext()) {
            out.writeBytes(c.getBlob(0));
        }
        c.close();
        if (out.size() == 0) {
            c = db.rawQuery("SELECT voice FROM text WHERE _id=? AND voice IS NOT NULL", new String[] {kewenId});
            if (c.moveToFirst()) {
                out.writeBytes(c.getBlob(0));
            }
            c.close();
        }
        return out.toByteArray();
    }

    /** kewenId -> SHA-1 of the audio of each lesson of the book that has one. */
    static void voiceConfig(HttpExchange ex) throws IOException {
        String bookId = new File(ex.getRequestURI().getPath()).getName().replace(".json", "");
        StringBuilder sb = new StringBuilder("{");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(BOOK_DB, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.rawQuery("SELECT _id FROM text WHERE book_id=?", new String[] {bookId});
            while (c.moveToNext()) {
                byte[] audio = lessonAudio(db, c.getString(0));
                if (audio.length > 0) {
                    sb.append(sb.length() > 1 ? "," : "").append('"').append(c.getString(0)).append("\":\"")
                            .append(hex("SHA-1", audio)).append('"');
                }
            }
            c.close();
        } finally {
            db.close();
        }
        BackendStub.json(ex, sb.append('}').toString());
    }

    /** /kewen/audio/<bookId>/<kewenId>.mp3 */
    static void voiceFile(HttpExchange ex) throws IOException {
        String id = new File(ex.getRequestURI().getPath()).getName().replace(".mp3", "");
        byte[] audio;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(BOOK_DB, null, SQLiteDatabase.OPEN_READONLY);
        try {
            audio = lessonAudio(db, id);
        } finally {
            db.close();
        }
        if (audio.length == 0) {
            BackendStub.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        sendRange(ex, audio, "audio/mpeg");
    }
}
