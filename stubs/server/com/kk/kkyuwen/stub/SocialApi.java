/*
 * Stand-in for the backend endpoints of the social area: another user's card, friend requests and
 * their answers, the new-message counts, the users among a phone's contacts. Requests and friendships live in BackendStub.store()
 * between users. Also the
 * content server's news (content.example): the article list, paged, with its token check, and
 * each article's page.
 */
package com.kk.kkyuwen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocialApi {

    /** One friend request message as its receiver sees it; status as MessageContentFragment reads it. */
    static class Msg {
        String from, to;
        int status;
        boolean read;
    }

    static void register(BackendStub s) {
        s.route("api.example", "/friend/user_info.do", SocialApi::userInfo);
        s.route("api.example", "/friend/make_friend.do", SocialApi::makeFriend);
        s.route("api.example", "/notice/friend_request.do", SocialApi::friendRequests);
        s.route("api.example", "/friend/agree_friend.do", SocialApi::agreeFriend);
        s.route("api.example", "/notice/count.do", SocialApi::counts);
        s.route("api.example", "/friend/list.do", SocialApi::friendList);
        s.route("api.example", "/friend/delete.do", SocialApi::deleteFriend);
        s.route("api.example", "/friend/search.do", SocialApi::search);
        s.route("api.example", "/friend/contacts.do", SocialApi::contacts);
        s.route("content.example", "/app/category/listCategoryByApp.do", SocialApi::newsList);
        s.route("content.example", "/app/content/detail.do", SocialApi::newsPage);
    }

    /** One news article: id, title, category name, thumbnail URL, creation time (ms). */
    public static class Article {
        public String id, name, cateName, imageUrl;
        public long createTime;
    }

    /** The articles; a new store holds three, one a day back from now. */
    @SuppressWarnings("unchecked")
    public static List<Article> articles() {
        return (List<Article>) BackendStub.store().computeIfAbsent("articles", k -> {
            List<Article> list = new java.util.concurrent.CopyOnWriteArrayList<Article>();
            String[] names = {"校园里的春天", "读书节：一起来朗读", "期中复习小提示"};
            for (int i = 0; i < names.length; i++) {
                list.add(newArticle(list, names[i], "校园", System.currentTimeMillis() - i * 86400000L));
            }
            return list;
        });
    }

    public static Article article(String name, String cateName, long createTime) {
        Article a = newArticle(articles(), name, cateName, createTime);
        articles().add(a);
        return a;
    }

    static Article newArticle(List<Article> list, String name, String cateName, long createTime) {
        Article a = new Article();
        a.id = "n" + (list.size() + 1);
        a.name = name;
        a.cateName = cateName;
        a.imageUrl = "http://images.example/news/" + a.id + ".png";
        a.createTime = createTime;
        return a;
    }

    /** The articles newest first, paged; the token is the MD5 of page and size; past the end data is []. */
    static void newsList(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("size", "10"));
        if (!md5Hex("" + page + size).equals(p.get("token"))) {
            answer(ex, -400, "token error", "null");
            return;
        }
        List<Article> all = new ArrayList<Article>(articles());
        all.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        StringBuilder data = new StringBuilder("[");
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Article a = all.get(i);
            // The app reads the id under the key "" (ContentApi).
            data.append(data.length() > 1 ? "," : "").append("{\"\":").append(AccountApi.q(a.id))
                    .append(",\"name\":").append(AccountApi.q(a.name)).append(",\"imageUrl\":")
                    .append(AccountApi.q(a.imageUrl)).append(",\"createTime\":").append(a.createTime)
                    .append(",\"cateName\":").append(AccountApi.q(a.cateName)).append("}");
        }
        BackendStub.json(ex, "{\"status\":200,\"message\":\"ok\",\"total\":" + all.size() + ",\"pageCount\":"
                + (all.size() + size - 1) / size + ",\"pageSize\":" + size + ",\"data\":" + data.append("]") + "}");
    }

    /** An article's page. */
    static void newsPage(HttpExchange ex) throws IOException {
        String id = BackendStub.params(ex).get("id");
        for (Article a : articles()) {
            if (a.id.equals(id)) {
                BackendStub.send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h1>" + a.name
                        + "</h1><p>" + a.cateName + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                return;
            }
        }
        BackendStub.send(ex, 404, "text/html; charset=UTF-8", new byte[0]);
    }

    static String md5Hex(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Integer> relations() {
        return (Map<String, Integer>) BackendStub.store().computeIfAbsent("relations", k -> new ConcurrentHashMap<String, Integer>());
    }

    @SuppressWarnings("unchecked")
    static List<Msg> messages() {
        return (List<Msg>) BackendStub.store().computeIfAbsent("friend_messages", k -> new ArrayList<Msg>());
    }

    /** 1 none, 2 a request from a to b waits, 3 friends. */
    static int relation(String a, String b) {
        Integer r = relations().get(a + ">" + b);
        return r == null ? 1 : r;
    }

    static void answer(HttpExchange ex, int status, String message, String data) throws IOException {
        AccountApi.answer(ex, status, message, data);
    }

    static void userInfo(HttpExchange ex) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        AccountApi.User u = AccountApi.users().get(String.valueOf(BackendStub.params(ex).get("uid")));
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
        } else if (u == null) {
            answer(ex, -404, "用户不存在", "null");
        } else {
            String json = u.json();
            answer(ex, 200, "ok", json.substring(0, json.length() - 1) + ",\"status\":" + relation(me.uid, u.uid) + "}");
        }
    }

    static synchronized void makeFriend(HttpExchange ex) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        AccountApi.User u = AccountApi.users().get(String.valueOf(BackendStub.params(ex).get("uid")));
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
        } else if (u == null || u == me) {
            answer(ex, -404, "用户不存在", "null");
        } else {
            if (relation(u.uid, me.uid) == 2) {
                // u has asked first: asking back makes friends, and u's request shows as agreed
                relations().put(u.uid + ">" + me.uid, 3);
                relations().put(me.uid + ">" + u.uid, 3);
                for (Msg m : messages()) {
                    m.status = m.from.equals(u.uid) && m.to.equals(me.uid) && m.status == 1 ? 3 : m.status;
                }
            } else if (relation(me.uid, u.uid) == 1) {
                relations().put(me.uid + ">" + u.uid, 2);
                Msg m = new Msg();
                m.from = me.uid;
                m.to = u.uid;
                m.status = 1;
                messages().add(0, m);
            }
            answer(ex, 200, "ok", "{\"status\":" + relation(me.uid, u.uid) + "}");
        }
    }

    static synchronized void friendRequests(HttpExchange ex) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        Map<String, String> p = BackendStub.params(ex);
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
            return;
        }
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("size", "10"));
        List<Msg> mine = new ArrayList<Msg>();
        for (Msg m : messages()) {
            if (m.to.equals(me.uid)) {
                mine.add(m);
            }
        }
        StringBuilder data = new StringBuilder("[");
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Msg m = mine.get(i);
            m.read = true;
            AccountApi.User from = AccountApi.users().get(m.from);
            data.append(data.length() > 1 ? "," : "").append("{\"uid\":").append(AccountApi.q(from.uid))
                    .append(",\"uname\":").append(AccountApi.q(from.uname)).append(",\"thumb\":")
                    .append(AccountApi.q(from.thumb)).append(",\"status\":").append(m.status).append("}");
        }
        answer(ex, 200, "ok", data.append("]").toString());
    }

    /** New messages: req the friend-request messages not yet listed, msg the notifications (none are kept). */
    static synchronized void counts(HttpExchange ex) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
            return;
        }
        int req = 0;
        for (Msg m : messages()) {
            req += m.to.equals(me.uid) && !m.read ? 1 : 0;
        }
        answer(ex, 200, "ok", "{\"count\":" + req + ",\"req\":" + req + ",\"msg\":0}");
    }

    /** yes: 1 agree, 2 refuse, 3 ignore; the requester is told with the negated status. */
    static synchronized void agreeFriend(HttpExchange ex) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        Map<String, String> p = BackendStub.params(ex);
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
            return;
        }
        String uid = p.get("uid");
        int yes = Integer.parseInt(p.getOrDefault("yes", "0"));
        int status = yes == 1 ? 3 : yes == 2 ? 2 : yes == 3 ? 4 : 0;
        Msg request = null;
        for (Msg m : messages()) {
            if (m.from.equals(uid) && m.to.equals(me.uid) && m.status == 1) {
                request = m;
            }
        }
        if (request == null || status == 0) {
            answer(ex, -400, "没有这个请求", "null");
            return;
        }
        request.status = status;
        Msg told = new Msg();
        told.from = me.uid;
        told.to = uid;
        told.status = -status;
        messages().add(0, told);
        if (status == 3) {
            relations().put(uid + ">" + me.uid, 3);
            relations().put(me.uid + ">" + uid, 3);
        } else {
            relations().remove(uid + ">" + me.uid);
        }
        answer(ex, 200, "ok", "{\"status\":" + relation(me.uid, uid) + "}");
    }

    /** The user's friends in the order they became friends, paged; an empty page ends the list. */
    static void friendList(HttpExchange ex) throws IOException {
        users(ex, (me, u) -> relation(me.uid, u.uid) == 3);
    }

    /** Other users whose name holds the keyword, paged. */
    static void search(HttpExchange ex) throws IOException {
        String keyword = String.valueOf(BackendStub.params(ex).get("keyword"));
        users(ex, (me, u) -> u != me && u.uname != null && u.uname.contains(keyword));
    }

    /** Other users whose phone is among the given numbers (comma-separated), paged. */
    static void contacts(HttpExchange ex) throws IOException {
        List<String> phones = java.util.Arrays.asList(String.valueOf(BackendStub.params(ex).get("phones")).split(","));
        users(ex, (me, u) -> u != me && u.phone != null && phones.contains(u.phone));
    }

    /** The users that pass the filter (as the caller sees them), one page. */
    static synchronized void users(HttpExchange ex, java.util.function.BiPredicate<AccountApi.User, AccountApi.User> filter) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        Map<String, String> p = BackendStub.params(ex);
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
            return;
        }
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("size", "20"));
        List<AccountApi.User> mine = new ArrayList<AccountApi.User>();
        for (AccountApi.User u : new java.util.TreeMap<String, AccountApi.User>(AccountApi.users()).values()) {
            if (filter.test(me, u)) {
                mine.add(u);
            }
        }
        StringBuilder data = new StringBuilder("[");
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            AccountApi.User u = mine.get(i);
            data.append(data.length() > 1 ? "," : "").append("{\"uid\":").append(AccountApi.q(u.uid))
                    .append(",\"uname\":").append(AccountApi.q(u.uname)).append(",\"unamePinyin\":")
                    .append(AccountApi.q(pinyin(u.uname))).append(",\"thumb\":").append(AccountApi.q(u.thumb)).append("}");
        }
        answer(ex, 200, "ok", data.append("]").toString());
    }

    /** The name in lower-case pinyin (Han characters by pinyin4j, toneless, other letters as they are); a name that starts with no letter sorts under '#'. */
    static String pinyin(String uname) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat f = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        f.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        f.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        try {
            String p = net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(uname, f, "", true).toLowerCase();
            return p.matches("[a-z].*") ? p : "#" + uname;
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void deleteFriend(HttpExchange ex) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        String uid = BackendStub.params(ex).get("uid");
        if (me == null) {
            answer(ex, -305, "登录已过期", "null");
            return;
        }
        relations().remove(me.uid + ">" + uid);
        relations().remove(uid + ">" + me.uid);
        answer(ex, 200, "ok", "{\"status\":" + relation(me.uid, uid) + "}");
    }
}
