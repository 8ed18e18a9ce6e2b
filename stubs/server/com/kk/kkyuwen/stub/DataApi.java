/*
 * Stand-in endpoints for the data area: the collection-sync server that the collection library
 * (stubs/java/com/kk/sync/collection) exchanges folders and items with, per account (sid).
 */
package com.kk.kkyuwen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataApi {
    /** the library's answer for a request it cannot read */
    static final int FORMAT_NOT_SUPPORTED = -555;

    static void register(BackendStub s) {
        s.route("sync-server.example", "/collection/sync.do", DataApi::sync);
    }

    /** Records of one account: "folder|type|owner|id" or "item|type|owner|id" to the record. */
    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> account(String sid) {
        Map<String, Map<String, JsonObject>> all = (Map<String, Map<String, JsonObject>>)
                BackendStub.store().computeIfAbsent("collections", k -> new ConcurrentHashMap<String, Map<String, JsonObject>>());
        return all.computeIfAbsent(sid, k -> new LinkedHashMap<String, JsonObject>());
    }

    /** Applies the client's removals and records, then answers all records of the synced types. */
    static void sync(HttpExchange ex) throws IOException {
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(BackendStub.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            req = null;
        }
        if (req == null || !req.has("sid") || !req.has("types") || !req.has("items") || !req.has("folders")) {
            BackendStub.json(ex, "{\"code\":" + FORMAT_NOT_SUPPORTED + "}");
            return;
        }
        JsonArray types = req.getAsJsonArray("types");
        JsonObject answer = new JsonObject();
        synchronized (DataApi.class) {
            Map<String, JsonObject> records = account(req.get("sid").getAsString());
            if (req.has("removed")) {
                for (JsonElement e : req.getAsJsonArray("removed")) {
                    JsonObject r = e.getAsJsonObject();
                    String kind = r.get("owner").getAsString().isEmpty() ? "folder" : "item";
                    records.remove(key(kind, r));
                }
            }
            for (JsonElement e : req.getAsJsonArray("folders")) {
                records.put(key("folder", e.getAsJsonObject()), e.getAsJsonObject());
            }
            for (JsonElement e : req.getAsJsonArray("items")) {
                records.put(key("item", e.getAsJsonObject()), e.getAsJsonObject());
            }
            JsonArray folders = new JsonArray();
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonObject> e : records.entrySet()) {
                if (!types.contains(e.getValue().get("type"))) {
                    continue;
                }
                (e.getKey().startsWith("folder|") ? folders : items).add(e.getValue());
            }
            answer.addProperty("code", 0);
            answer.add("folders", folders);
            answer.add("items", items);
        }
        BackendStub.json(ex, answer.toString());
    }

    private static String key(String kind, JsonObject r) {
        return kind + "|" + r.get("type").getAsString() + "|" + r.get("owner").getAsString() + "|" + r.get("id").getAsString();
    }
}
