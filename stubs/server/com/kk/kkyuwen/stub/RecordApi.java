/*
 * Stand-in for the backend endpoints of the record area: the recording upload (audio/put_voice.do,
 * multipart, keeps the MP3 and answers its sha1 and vid), the released lists (mine, friends' as
 * SocialApi keeps the friendships, others', for a lesson or all, with FoundApi's praise), the
 * delete of a recording, the released files on voice-cdn.example and the share pages the share
 * links open.
 */
package com.kk.kkyuwen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordApi {

    /** Larger uploads answer -413. */
    static final int MAX_BYTES = 10 * 1024 * 1024;
    /** More uploads than this from one user within a minute answer -403. */
    static final int MAX_PER_MINUTE = 10;
    static final String VOICE_HOST = "voice-cdn.example";

    private static final AtomicInteger NEXT_VID = new AtomicInteger(1000);

    /** One released recording. */
    static class Voice {
        String vid;
        String uid;
        int kewen;
        String vname;
        String sha1;
        long time;
        int playCount;
    }

    static void register(BackendStub s) {
        s.route("api.example", "/audio/put_voice.do", RecordApi::upload);
        for (String host : new String[] {"api.example", "service.example"}) {
            s.route(host, "/voice/my_release.do", ex -> list(ex, "my"));
        }
        s.route("api.example", "/voice/friend_release.do", ex -> list(ex, "friend"));
        s.route("api.example", "/voice/other_release.do", ex -> list(ex, "other"));
        s.route("api.example", "/voice/delete.do", RecordApi::delete);
        s.route(VOICE_HOST, "/", SharedApi::file);
        s.route("activity.example", "/s/", RecordApi::sharePage);
        s.route("campaign.example", "/s/", RecordApi::sharePage);
    }

    @SuppressWarnings("unchecked")
    static List<Voice> voices() {
        return (List<Voice>) BackendStub.store().computeIfAbsent("voices", k -> new CopyOnWriteArrayList<Voice>());
    }

    /** The user of the request's session, or null. */
    static String user(HttpExchange ex) {
        String sid = BackendStub.cookie(ex, "UDBSESSIONID");
        return sid == null ? null : BackendStub.sessions().get(sid);
    }

    static void upload(HttpExchange ex) throws IOException {
        String uid = user(ex);
        if (uid == null) {
            BackendStub.status(ex, -304, "未登录");
            return;
        }
        Map<String, byte[]> parts = multipart(ex);
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            BackendStub.status(ex, 400, "no file");
            return;
        }
        if (file.length > MAX_BYTES) {
            BackendStub.status(ex, -413, "too large");
            return;
        }
        long now = System.currentTimeMillis();
        int recent = 0;
        for (Voice v : voices()) {
            if (v.uid.equals(uid) && now - v.time < 60000) {
                recent++;
            }
        }
        if (recent >= MAX_PER_MINUTE) {
            BackendStub.status(ex, -403, "too frequent");
            return;
        }
        Voice v = new Voice();
        v.vid = String.valueOf(NEXT_VID.incrementAndGet());
        v.uid = uid;
        v.kewen = toInt(text(parts.get("kewen")));
        v.vname = text(parts.get("vname"));
        v.sha1 = sha1(file);
        v.time = now;
        voices().add(v);
        BackendStub.files().put(VOICE_HOST + "/voice/" + v.vid + ".mp3", file);
        BackendStub.json(ex, "{\"status\":200,\"data\":{\"sha1\":" + BackendStub.quote(v.sha1)
                + ",\"vid\":" + BackendStub.quote(v.vid) + "}}");
    }

    /** Newest first; "kewen" filters by lesson, "page" and "size" cut the page. */
    static void list(HttpExchange ex, String whose) throws IOException {
        String uid = user(ex);
        if (uid == null) {
            BackendStub.status(ex, -304, "未登录");
            return;
        }
        Map<String, String> p = BackendStub.params(ex);
        int kewen = toInt(p.get("kewen"));
        int page = Math.max(1, toInt(p.get("page")));
        int size = p.containsKey("size") ? toInt(p.get("size")) : 20;
        List<Voice> match = new ArrayList<Voice>();
        for (Voice v : voices()) {
            boolean mine = v.uid.equals(uid);
            boolean ok = "my".equals(whose) ? mine
                    : "friend".equals(whose) ? SocialApi.relation(uid, v.uid) == 3 : !mine;
            if (ok && (kewen <= 0 || v.kewen == kewen)) {
                match.add(0, v);
            }
        }
        StringBuilder sb = new StringBuilder("{\"status\":200,\"data\":[");
        for (int i = (page - 1) * size, n = 0; i < match.size() && n < size; i++, n++) {
            sb.append(n == 0 ? "" : ",").append(json(match.get(i), uid));
        }
        BackendStub.json(ex, sb.append("]}").toString());
    }

    static void delete(HttpExchange ex) throws IOException {
        String uid = user(ex);
        if (uid == null) {
            BackendStub.status(ex, -304, "未登录");
            return;
        }
        String vid = BackendStub.params(ex).get("vid");
        for (Voice v : voices()) {
            if (v.vid.equals(vid) && v.uid.equals(uid)) {
                voices().remove(v);
                BackendStub.files().remove(VOICE_HOST + "/voice/" + v.vid + ".mp3");
                BackendStub.status(ex, 200, "ok");
                return;
            }
        }
        BackendStub.status(ex, 404, "no such recording");
    }

    /** The page a share link opens: who read which lesson, and the recording. */
    static void sharePage(HttpExchange ex) throws IOException {
        String vid = BackendStub.params(ex).get("vid");
        for (Voice v : voices()) {
            if (v.vid.equals(vid)) {
                String html = "<html><body><p>" + unameOf(v.uid) + " · " + v.vname + "</p><audio controls src=\"http://"
                        + VOICE_HOST + "/voice/" + v.vid + ".mp3\"></audio></body></html>";
                BackendStub.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        BackendStub.send(ex, 404, "text/html; charset=UTF-8", "<html><body>no such recording</body></html>"
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A released recording as the lists answer it; its praise as FoundApi counts it, and whether the asker gave one. */
    static String json(Voice v, String uid) {
        Set<String> praised = FoundApi.praises().getOrDefault(v.vid, Collections.<String>emptySet());
        return "{\"vid\":" + BackendStub.quote(v.vid) + ",\"uid\":" + BackendStub.quote(v.uid)
                + ",\"uname\":" + BackendStub.quote(unameOf(v.uid)) + ",\"kewen\":" + v.kewen
                + ",\"vname\":" + BackendStub.quote(v.vname)
                + ",\"voice\":" + BackendStub.quote("http://" + VOICE_HOST + "/voice/" + v.vid + ".mp3")
                + ",\"time\":" + v.time + ",\"status\":2,\"praise\":" + praised.size()
                + ",\"praiseByMe\":" + (uid != null && praised.contains(uid) ? 1 : 0)
                + ",\"playCount\":" + v.playCount + FoundApi.bookOf(v.kewen) + "}";
    }

    /** The account area's user name, else the id. */
    static String unameOf(String uid) {
        AccountApi.User u = uid == null ? null : AccountApi.users().get(uid);
        return u != null ? u.uname : uid;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] body = BackendStub.body(ex);
        byte[] delim = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int end = next - 2; // the CRLF before the next delimiter
                    byte[] value = new byte[Math.max(0, end - (headerEnd + 4))];
                    System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                    parts.put(name, value);
                }
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
