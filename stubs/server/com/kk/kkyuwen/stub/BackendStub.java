/*
 * Stand-in for the app's backend servers (api.example, service.example, school-api.example, ...),
 * for the start and the tests. A JDK HttpServer on 127.0.0.1 at a free port, reached through the
 * JVM's proxy settings so the app's URLs stay as written; it dispatches on host and path. HTTPS
 * arrives as a CONNECT tunnel to a TLS listener whose self-signed certificate (stub-tls.p12 beside
 * this file) the JVM is told to trust. Each area registers its endpoints in its own <Area>Api.
 */
package com.kk.kkyuwen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendStub {

    private static final char[] TLS_PASSWORD = "stubstub".toCharArray();
    private static final String TLS_FILE = "stubs/server/com/kk/kkyuwen/stub/stub-tls.p12";
    private static final Map<String, Object> STORE = new ConcurrentHashMap<String, Object>();

    private final CopyOnWriteArrayList<Route> routes = new CopyOnWriteArrayList<Route>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket front;

    /** Starts the stand-in, points the JVM's HTTP and HTTPS proxies at it and registers each area. */
    public static BackendStub start() {
        try {
            BackendStub s = new BackendStub();
            s.open();
            SharedApi.register(s);
            DataApi.register(s);
            AccountApi.register(s);
            BooksApi.register(s);
            LessonApi.register(s);
            DictApi.register(s);
            RecordApi.register(s);
            FoundApi.register(s);
            SocialApi.register(s);
            MainApi.register(s);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** The store the areas share: anything by name, kept while the JVM runs. */
    public static Map<String, Object> store() {
        return STORE;
    }

    /** Open sessions: session id (the UDBSESSIONID cookie) to user id. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> sessions() {
        return (Map<String, String>) STORE.computeIfAbsent("sessions", k -> new ConcurrentHashMap<String, String>());
    }

    /** Files the stand-in serves (uploads, images), by host and path: "images.example/a/b.png". */
    @SuppressWarnings("unchecked")
    public static Map<String, byte[]> files() {
        return (Map<String, byte[]>) STORE.computeIfAbsent("files", k -> new ConcurrentHashMap<String, byte[]>());
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        for (String p : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(p);
        }
    }

    /** Sends requests for host whose path starts with pathPrefix to handler; the longest prefix wins. */
    public void route(String host, String pathPrefix, HttpHandler handler) {
        routes.add(new Route(host, pathPrefix, handler));
    }

    private void open() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        http.start();

        SSLContext tls = tlsContext();
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::dispatch);
        https.setExecutor(pool);
        https.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // the default trust (httpclient's SSL sockets) trusts the stand-in's certificate too
        System.setProperty("javax.net.ssl.trustStore", new File(TLS_FILE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(TLS_PASSWORD));

        front = new ServerSocket(0, 50, lo);
        pool.execute(this::acceptLoop);
        String port = String.valueOf(front.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    /** The stand-in's key and certificate, trusted by this JVM's HTTPS clients. */
    private static SSLContext tlsContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        File file = new File(TLS_FILE);
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, TLS_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TLS_PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    // The proxy front: CONNECT opens a tunnel to the TLS listener, anything else goes to the
    // HTTP listener as it came (absolute URLs, which HttpServer dispatches by path).
    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                return; // closed, or stopping
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                head.write(b);
                if (b == '\n') {
                    break;
                }
            }
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            if (connect) {
                int last = 0;
                while ((b = in.read()) >= 0) {
                    if (b == '\n' && last == '\n') {
                        break;
                    }
                    if (b != '\r') {
                        last = b;
                    }
                }
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            int port = connect ? https.getAddress().getPort() : http.getAddress().getPort();
            try (Socket server = new Socket("127.0.0.1", port)) {
                OutputStream out = server.getOutputStream();
                if (!connect) {
                    head.writeTo(out);
                }
                pool.execute(() -> pipe(server, c));
                pipe(c, server);
            }
        } catch (IOException | java.util.concurrent.RejectedExecutionException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        host = host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        for (Route r : routes) {
            if (r.host.equals(host) && path.startsWith(r.prefix) && r.prefix.length() > bestLength) {
                best = r.handler;
                bestLength = r.prefix.length();
            }
        }
        try {
            if (best == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
            } else {
                best.handle(ex);
            }
        } finally {
            ex.close();
        }
    }

    private static final class Route {
        final String host;
        final String prefix;
        final HttpHandler handler;

        Route(String host, String prefix, HttpHandler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    // ---- helpers for the areas' handlers

    /** The query and, for a form POST, the body's fields, decoded. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        parseQuery(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body(ex), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parseQuery(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    /** The value of a cookie the request sent, or null. */
    public static String cookie(HttpExchange ex, String name) {
        String all = ex.getRequestHeaders().getFirst("Cookie");
        if (all == null) {
            return null;
        }
        for (String part : all.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** Answers 200 with the JSON text (application/json; charset=UTF-8), gzipped when the client accepts it. */
    public static void json(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(ex, 200, "application/json; charset=UTF-8", body);
    }

    /** Answers {"status": status, "message": message}. */
    public static void status(HttpExchange ex, int status, String message) throws IOException {
        json(ex, "{\"status\":" + status + ",\"message\":" + quote(message) + "}");
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** A JSON string literal. */
    public static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
