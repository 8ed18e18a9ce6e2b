/*
 * Stand-in endpoints for the shared parts: the session check, the public-IP lookups that
 * FeedbackManager asks (answered with the caller's address as this stand-in sees it), and the
 * files (images, avatars) that the stand-in keeps, over HTTP and HTTPS.
 */
package com.kk.kkyuwen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SharedApi {

    static final String[] IP_HOSTS = {"api.17mon.cn", "ip.chinaz.com", "1212.ip138.com", "resupgrade.duowan.com"};

    static void register(BackendStub s) {
        s.route("api.example", "/life/extend.do", SharedApi::extendSession);
        for (String host : IP_HOSTS) {
            s.route(host, "/", SharedApi::callerAddress);
        }
        s.route("images.example", "/", SharedApi::file);
        s.route("app.example", "/", SharedApi::file);
    }

    /** 200 while the cookie's session is open, else -305 (the session is gone). */
    static void extendSession(HttpExchange ex) throws IOException {
        String sid = BackendStub.cookie(ex, "UDBSESSIONID");
        if (sid == null) {
            sid = BackendStub.cookie(ex, "kkssid");
        }
        if (sid != null && BackendStub.sessions().containsKey(sid)) {
            BackendStub.status(ex, 200, "ok");
        } else {
            BackendStub.status(ex, -305, "未登录");
        }
    }

    static void callerAddress(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        BackendStub.send(ex, 200, "text/plain; charset=UTF-8", ("IP: " + ip).getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        byte[] data = BackendStub.files().get(host + ex.getRequestURI().getPath());
        if (data == null) {
            BackendStub.send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
        } else {
            String path = ex.getRequestURI().getPath();
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
            BackendStub.send(ex, 200, type, data);
        }
    }
}
