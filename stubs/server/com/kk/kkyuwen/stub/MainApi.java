/*
 * Stand-in for the backend endpoints of the main area (the mine tab's unread counts are SocialApi's):
 * the dynamic splash on splash.example (the flashes put with addFlash, their images, their view counts)
 * and the event pages on event.example that a flash opens (the pages put in BackendStub.files()).
 */
package com.kk.kkyuwen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainApi {

    /** One dynamic splash as its publisher sets it. */
    public static class Flash {
        public int id;
        public int displayMillis;
        public int actType;
        public String actValue;
        public int views;
    }

    static void register(BackendStub s) {
        s.route("splash.example", "/flash/get.do", MainApi::flash);
        s.route("splash.example", "/flash/dot.do", MainApi::dot);
        s.route("splash.example", "/flash/img/", MainApi::published);
        s.route("event.example", "/", MainApi::published);
    }

    @SuppressWarnings("unchecked")
    static List<Flash> flashes() {
        return (List<Flash>) BackendStub.store().computeIfAbsent("flashes", k -> new ArrayList<Flash>());
    }

    /** Publishes a flash with its image (PNG bytes); the latest one is served. */
    public static synchronized Flash addFlash(int displayMillis, int actType, String actValue, byte[] png) {
        Flash f = new Flash();
        f.id = flashes().size() + 1;
        f.displayMillis = displayMillis;
        f.actType = actType;
        f.actValue = actValue;
        flashes().add(f);
        BackendStub.files().put("splash.example/flash/img/" + f.id + ".png", png);
        return f;
    }

    static synchronized void flash(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendStub.params(ex);
        if (!"android".equals(p.get("platform")) || p.get("appName") == null) {
            AccountApi.answer(ex, -400, "参数错误", "null");
            return;
        }
        List<Flash> all = flashes();
        if (all.isEmpty()) {
            AccountApi.answer(ex, 0, "ok", "{\"needDisplay\":false}");
            return;
        }
        Flash f = all.get(all.size() - 1);
        AccountApi.answer(ex, 0, "ok", "{\"id\":" + f.id + ",\"needDisplay\":true,\"displayMillis\":" + f.displayMillis
                + ",\"actType\":" + f.actType + ",\"actValue\":" + AccountApi.q(f.actValue) + ",\"actSub\":\"\""
                + ",\"imgUrl\":\"http://splash.example/flash/img/" + f.id + ".png\"}");
    }

    static synchronized void dot(HttpExchange ex) throws IOException {
        String id = BackendStub.params(ex).get("flashId");
        for (Flash f : flashes()) {
            if (String.valueOf(f.id).equals(id)) {
                f.views++;
                AccountApi.answer(ex, 0, "ok", "true");
                return;
            }
        }
        AccountApi.answer(ex, 0, "ok", "false");
    }

    /** A flash's image or an event page, as published. */
    static void published(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = path.startsWith("/flash/") ? "splash.example" : "event.example";
        byte[] body = BackendStub.files().get(host + path);
        if (body == null) {
            BackendStub.send(ex, 404, "text/plain", new byte[0]);
        } else {
            BackendStub.send(ex, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8", body);
        }
    }
}
