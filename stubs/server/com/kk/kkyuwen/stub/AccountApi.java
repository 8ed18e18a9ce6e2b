/*
 * Stand-in for the account endpoints of the app's backend (api.example, school-api.example and
 * the https avatar upload on app.example): users with phone and password, SMS codes (kept by
 * phone: smsCode(phone) reads them, as the phone would), sessions, third-party accounts,
 * profiles and the school lists. Paths the first commit did not give are chosen here:
 * passport/login.do, register_code.do, reset_code.do, verify_code.do, register.do, reset_pwd.do,
 * third_login.do, and info/get_user_info.do.
 */
package com.kk.kkyuwen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {
    /** An SMS code lives ten minutes; a new one may be asked for after a minute. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000, RESEND_MS = 60 * 1000;
    static final int PAGE_SIZE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user: phone users log in with a password, third-party ones by platform and name. */
    public static class User {
        public String uid, phone, password, uname, thumb = "", sex = "", birth = "", school = "", city = "", uclass = "";

        public String json() {
            return "{\"uid\":" + q(uid) + ",\"uname\":" + q(uname) + ",\"thumb\":" + q(thumb) + ",\"sex\":" + q(sex)
                    + ",\"birth\":" + q(birth) + ",\"school\":" + q(school) + ",\"city\":" + q(city)
                    + ",\"uclass\":" + q(uclass) + "}";
        }
    }

    static class Code {
        final String code;
        final long sent;
        boolean verified;

        Code(String code, long sent) {
            this.code = code;
            this.sent = sent;
        }
    }

    static void register(BackendStub s) {
        s.route("api.example", "/passport/login.do", AccountApi::login);
        s.route("api.example", "/passport/register_code.do", ex -> sendCode(ex, true));
        s.route("api.example", "/passport/reset_code.do", ex -> sendCode(ex, false));
        s.route("api.example", "/passport/verify_code.do", AccountApi::verifyCode);
        s.route("api.example", "/passport/register.do", ex -> setPassword(ex, true));
        s.route("api.example", "/passport/reset_pwd.do", ex -> setPassword(ex, false));
        s.route("api.example", "/passport/third_login.do", AccountApi::thirdLogin);
        s.route("api.example", "/passport/login_out.do", AccountApi::logout);
        s.route("api.example", "/info/get_user_info.do", AccountApi::userInfo);
        s.route("api.example", "/info/set_user_info.do", AccountApi::setUserInfo);
        s.route("school-api.example", "/info/set_user_info.do", AccountApi::setUserInfo);
        s.route("school-api.example", "/area/list.do", AccountApi::areaList);
        s.route("school-api.example", "/area/location.do", AccountApi::nearby);
        s.route("app.example", "/api/avatar/upload.do", AccountApi::uploadAvatar);
    }

    /** Users by uid. */
    @SuppressWarnings("unchecked")
    public static Map<String, User> users() {
        return (Map<String, User>) BackendStub.store().computeIfAbsent("users", k -> new ConcurrentHashMap<String, User>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Code> codes() {
        return (Map<String, Code>) BackendStub.store().computeIfAbsent("sms_codes", k -> new ConcurrentHashMap<String, Code>());
    }

    /** The last SMS code sent to the phone, or null: what the phone's owner reads. */
    public static String smsCode(String phone) {
        Code c = codes().get(phone);
        return c == null ? null : c.code;
    }

    static User byPhone(String phone) {
        for (User u : users().values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose session the request's cookie names, or null. */
    public static User currentUser(HttpExchange ex) {
        String sid = BackendStub.cookie(ex, "UDBSESSIONID");
        if (sid == null || !BackendStub.sessions().containsKey(sid)) {
            sid = BackendStub.cookie(ex, "kkssid");
        }
        String uid = sid == null ? null : BackendStub.sessions().get(sid);
        return uid == null ? null : users().get(uid);
    }

    public static User newUser(String uname) {
        User u = new User();
        u.uid = String.valueOf(100000 + users().size() + 1);
        u.uname = uname;
        users().put(u.uid, u);
        return u;
    }

    /** Opens a session and answers it in Set-Cookie, as the login replies do. */
    static void openSession(HttpExchange ex, User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        BackendStub.sessions().put(sid, u.uid);
        ex.getResponseHeaders().set("Set-Cookie", "UDBSESSIONID=" + sid);
    }

    static void answer(HttpExchange ex, int status, String message, String data) throws IOException {
        BackendStub.json(ex, "{\"status\":" + status + ",\"message\":" + q(message) + ",\"data\":" + data + "}");
    }

    static String q(String s) {
        return BackendStub.quote(s);
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static void login(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        User u = byPhone(p.get("phone"));
        if (u == null) {
            answer(ex, -404, "账号不存在", "false");
        } else if (!u.password.equals(p.get("password"))) {
            answer(ex, -400, "密码错误", "false");
        } else {
            openSession(ex, u);
            answer(ex, 200, "ok", "true");
        }
    }

    /** register: a taken phone gets -802; reset: an unknown phone gets -404. */
    static void sendCode(HttpExchange ex, boolean register) throws IOException {
        String phone = BackendStub.params(ex).get("phone");
        Code old = codes().get(phone == null ? "" : phone);
        long now = System.currentTimeMillis();
        if (!validPhone(phone)) {
            answer(ex, -400, "手机号格式不对", "false");
        } else if (register && byPhone(phone) != null) {
            answer(ex, -802, "手机号已注册", "false");
        } else if (!register && byPhone(phone) == null) {
            answer(ex, -404, "手机号未注册", "false");
        } else if (old != null && now - old.sent < RESEND_MS) {
            answer(ex, -403, "发送太频繁，请稍后再试", "false");
        } else {
            codes().put(phone, new Code(String.format("%06d", RANDOM.nextInt(1000000)), now));
            answer(ex, 200, "ok", "true");
        }
    }

    /** -600: no code or it expired (ask again); -601: the code is wrong. */
    static int checkCode(String phone, String code) {
        Code c = codes().get(phone == null ? "" : phone);
        if (c == null || System.currentTimeMillis() - c.sent > CODE_LIFE_MS) {
            return -600;
        }
        return c.code.equals(code) ? 200 : -601;
    }

    static void verifyCode(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        int status = checkCode(p.get("phone"), p.get("code"));
        if (status == 200) {
            codes().get(p.get("phone")).verified = true;
        }
        answer(ex, status, status == -600 ? "验证码已过期，请重新获取" : status == -601 ? "验证码错误" : "ok", String.valueOf(status == 200));
    }

    /** Registers or resets with a verified code, and logs in. A bad code or phone gets -801. */
    static void setPassword(HttpExchange ex, boolean register) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        String phone = p.get("phone"), password = p.get("password");
        Code c = codes().get(phone == null ? "" : phone);
        User u = byPhone(phone);
        if (checkCode(phone, p.get("code")) != 200 || !c.verified || (register == (u != null))) {
            answer(ex, -801, register ? "注册失败，请重新获取验证码" : "重设失败，请重新获取验证码", "false");
        } else if (password == null || password.length() < 6) {
            answer(ex, -400, "密码至少6位", "false");
        } else {
            if (register) {
                u = newUser("用户" + phone.substring(7));
                u.phone = phone;
            }
            u.password = password;
            codes().remove(phone);
            openSession(ex, u);
            answer(ex, 200, "ok", "true");
        }
    }

    /** The platform's name and token make (or find) a user, who gets a session and the profile. */
    static void thirdLogin(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        String platform = p.get("platform"), name = p.get("username"), token = p.get("accessToken");
        if (platform == null || name == null || name.isEmpty() || token == null || token.isEmpty()) {
            answer(ex, -400, "登录信息不全", "null");
            return;
        }
        String key = platform + ":" + name;
        User u = null;
        for (User x : users().values()) {
            if (key.equals(x.phone)) {
                u = x;
            }
        }
        if (u == null) {
            u = newUser(name);
            u.phone = key;
        }
        openSession(ex, u);
        answer(ex, 200, "ok", u.json());
    }

    /** The operator drops the phone's user's sessions (the account signed in on another phone); false if none. */
    public static boolean expire(String phone) {
        User u = byPhone(phone);
        return u != null && BackendStub.sessions().values().removeIf(u.uid::equals);
    }

    static void logout(HttpExchange ex) throws IOException {
        if (currentUser(ex) == null) {
            answer(ex, -305, "登录已过期", "false");
            return;
        }
        BackendStub.sessions().remove(BackendStub.cookie(ex, "UDBSESSIONID"));
        BackendStub.sessions().remove(String.valueOf(BackendStub.cookie(ex, "kkssid")));
        answer(ex, 200, "ok", "true");
    }

    /** Own profile, or another user's with uid=. */
    static void userInfo(HttpExchange ex) throws IOException {
        User me = currentUser(ex);
        String uid = BackendStub.params(ex).get("uid");
        User u = uid == null ? me : users().get(uid);
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
        } else if (u == null) {
            answer(ex, -404, "用户不存在", "null");
        } else {
            answer(ex, 200, "ok", u.json());
        }
    }

    static void setUserInfo(HttpExchange ex) throws IOException {
        User u = currentUser(ex);
        Map<String, String> p = BackendStub.params(ex);
        if (u == null) {
            answer(ex, -305, "登录已过期", "false");
            return;
        }
        if (p.containsKey("uname") && p.get("uname").trim().isEmpty()) {
            answer(ex, -400, "昵称不能为空", "false");
            return;
        }
        u.uname = p.getOrDefault("uname", u.uname);
        u.sex = p.getOrDefault("sex", u.sex);
        u.birth = p.getOrDefault("birth", u.birth);
        u.school = p.getOrDefault("school", u.school);
        u.city = p.getOrDefault("city", u.city);
        u.uclass = p.getOrDefault("uclass", u.uclass);
        answer(ex, 200, "ok", "true");
    }

    // ---- schools: provinces hold districts, districts hold schools (type "school")

    /** {areaId, parentId, name}: areas; schools are made per district and grade below. */
    static final String[][] AREAS = {
            {"11", "0", "北京市"}, {"31", "0", "上海市"},
            {"1101", "11", "海淀区"}, {"1102", "11", "朝阳区"}, {"3101", "31", "浦东新区"},
    };

    static String area(String id) {
        for (String[] a : AREAS) {
            if (a[0].equals(id)) {
                return a[2];
            }
        }
        return null;
    }

    /** Each district has 12 junior (type 1) and 12 senior (type 2) schools. */
    static List<String> schools(String district, String schoolType) {
        List<String> list = new ArrayList<String>();
        String name = area(district);
        for (int i = 1; name != null && district.length() == 4 && i <= 12; i++) {
            list.add("{\"name\":" + q(name + "第" + i + ("1".equals(schoolType) ? "初级中学" : "高级中学"))
                    + ",\"city\":" + q(area(district.substring(0, 2))) + ",\"type\":\"school\",\"areaId\":" + q(district) + "}");
        }
        return list;
    }

    static List<String> children(String areaId, String schoolType) {
        List<String> list = new ArrayList<String>();
        for (String[] a : AREAS) {
            if (a[1].equals(areaId)) {
                list.add("{\"name\":" + q(a[2]) + ",\"city\":" + q(area(a[1])) + ",\"type\":\"area\",\"areaId\":" + q(a[0]) + "}");
            }
        }
        list.addAll(schools(areaId, schoolType));
        return list;
    }

    /** One page (pageId from 1, PAGE_SIZE rows); past the end, an empty page. */
    static void areaList(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        List<String> all = children(p.getOrDefault("areaId", "0"), p.get("schoolType"));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("pageId", "1")));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        answer(ex, 200, "ok", "[" + String.join(",", all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) + "]");
    }

    /** The schools of the district (or city) where the phone is. */
    static void nearby(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        List<String> found = new ArrayList<String>();
        for (String[] a : AREAS) {
            if (a[0].length() == 4 && (a[2].equals(p.get("district")) || found.isEmpty() && a[2].equals(p.get("city")))) {
                found.addAll(schools(a[0], p.get("schoolType")));
            }
        }
        answer(ex, 200, "ok", "[" + String.join(",", found) + "]");
    }

    /** Multipart: upfile (the PNG) and kkaccessToken (the session); answers the portrait's URL. */
    static void uploadAvatar(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        String token = parts.containsKey("kkaccessToken") ? new String(parts.get("kkaccessToken"), StandardCharsets.UTF_8) : "";
        String uid = BackendStub.sessions().get(token);
        User u = uid == null ? null : users().get(uid);
        if (u == null || !parts.containsKey("upfile")) {
            answer(ex, -305, "登录已过期", "null");
            return;
        }
        String path = "/avatar/" + u.uid + "_" + System.currentTimeMillis() + ".png";
        BackendStub.files().put("images.example" + path, parts.get("upfile"));
        u.thumb = "http://images.example" + path;
        answer(ex, 200, "ok", q(u.thumb));
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new ConcurrentHashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] body = BackendStub.body(ex);
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] value = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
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
}
