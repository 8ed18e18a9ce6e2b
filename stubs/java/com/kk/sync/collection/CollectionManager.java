// Stand-in for the maker's collection-sync library (com.kk.sync.collection): keeps folders and
// items per account in the app's files (kksync/<sid>.json; from the start, the account connected
// last, else the local one), answers through the
// registered listeners on the main thread, and syncs them with the sync server.
package com.kk.sync.collection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.sync.collection.model.CollectionBean;
import com.kk.sync.collection.model.CollectionFactory;
import com.kk.sync.collection.model.CollectionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectionManager {
    public static final int OK = 0;
    public static final int ERR_NETWORK = -1;
    public static final int ERR_NOT_FOUND = -901;
    public static final int ERR_FOLDER_FULL = -902;
    private static final int FOLDER_LIMIT = 1000;
    private static final String LOCAL_SID = "_local";
    private static final String SYNC_URL = "http://sync-server.example/collection/sync.do";

    private static CollectionManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CollectionListener> listeners = new CopyOnWriteArrayList<CollectionListener>();
    private CollectionFactory factory;
    private String sid;
    private String appName;
    private String appKey;
    private volatile boolean syncing;
    // records: type, owner ("" for folders), id, data, state
    private JSONArray folders = new JSONArray();
    private JSONArray items = new JSONArray();
    private JSONArray removed = new JSONArray();

    public static synchronized CollectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollectionManager(context.getApplicationContext());
        }
        return instance;
    }

    private CollectionManager(Context context) {
        this.context = context;
        sid = context.getSharedPreferences("kksync", 0).getString("sid", LOCAL_SID);
        load();
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public void registerFactory(CollectionFactory factory) {
        this.factory = factory;
    }

    public void registerListener(CollectionListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(CollectionListener listener) {
        listeners.remove(listener);
    }

    public synchronized String getCurrentSid() {
        return sid;
    }

    public synchronized boolean isSidChanged(String newSid) {
        return !TextUtils.equals(sid, newSid);
    }

    public synchronized boolean needLogin() {
        return TextUtils.isEmpty(sid) || LOCAL_SID.equals(sid);
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Opens the store of this account; connecting again to the current one changes nothing.
     * Unless forceLogout, an account opened from the local store takes over its folders and items.
     */
    public void connect(String sid, String appName, String appKey, boolean forceLogout) {
        synchronized (this) {
            if (TextUtils.equals(this.sid, sid)) return;
            boolean carry = !forceLogout && LOCAL_SID.equals(this.sid) && !TextUtils.isEmpty(sid);
            JSONArray localFolders = folders;
            JSONArray localItems = items;
            File localFile = storeFile();
            this.sid = sid;
            context.getSharedPreferences("kksync", 0).edit().putString("sid", sid).apply();
            this.appName = appName;
            this.appKey = appKey;
            load();
            if (carry) {
                carry(localFolders, folders);
                carry(localItems, items);
                save();
                localFile.delete();
            }
        }
        post(new Event() { void fire(CollectionListener l) { l.onStart(0); } });
    }

    public synchronized void addFolder(int queueId, CollectionBean folder) {
        if (find(folders, folder.getType(), "", folder.getId()) < 0) {
            folders.put(record(folder.getType(), "", folder.getId(), folder.toJson(), 1));
            save();
        }
    }

    public void checkFolder(final int queueId, CollectionBean folder) {
        final int ret;
        final int count;
        synchronized (this) {
            ret = find(folders, folder.getType(), "", folder.getId()) < 0 ? ERR_NOT_FOUND : OK;
            count = count(folder.getType(), folder.getId());
        }
        post(new Event() { void fire(CollectionListener l) { l.onFolderChecked(queueId, ret, count); } });
    }

    public synchronized void removeFolder(int queueId, CollectionBean folder) {
        int i = find(folders, folder.getType(), "", folder.getId());
        if (i < 0) return;
        tombstone(folders.optJSONObject(i));
        folders.remove(i);
        for (int k = items.length() - 1; k >= 0; k--) {
            JSONObject r = items.optJSONObject(k);
            if (r.optString("type").equals(folder.getType()) && r.optString("owner").equals(folder.getId())) {
                tombstone(r);
                items.remove(k);
            }
        }
        save();
    }

    public void queryItems(final int queueId, final ArrayList<CollectionItem> list) {
        synchronized (this) {
            for (CollectionItem item : list) {
                int i = find(items, item.getType(), item.getOwner(), item.getItemId());
                item.state = i < 0 ? 0 : items.optJSONObject(i).optInt("state");
            }
        }
        post(new Event() { void fire(CollectionListener l) { l.onQueryResult(queueId, OK, list); } });
    }

    public void queryCollection(final int queueId, CollectionItem item) {
        final int state;
        synchronized (this) {
            int i = find(items, item.getType(), item.getOwner(), item.getItemId());
            state = i < 0 ? 0 : items.optJSONObject(i).optInt("state");
        }
        post(new Event() { void fire(CollectionListener l) { l.onCollectionQueried(queueId, OK, state); } });
    }

    public void queryCollections(final int queueId, final CollectionBean folder) {
        final ArrayList<CollectionItem> list = new ArrayList<CollectionItem>();
        synchronized (this) {
            for (int k = 0; k < items.length(); k++) {
                JSONObject r = items.optJSONObject(k);
                if (!r.optString("type").equals(folder.getType()) || !r.optString("owner").equals(folder.getId())) continue;
                CollectionItem item = factory == null ? null : factory.createItemWithData(r.optString("type"),
                        r.optString("owner"), r.optString("id"), r.optString("data"));
                if (item != null) {
                    item.state = r.optInt("state");
                    item.source = item.state == 2 ? 2 : 1;
                    list.add(item);
                }
            }
        }
        post(new Event() { void fire(CollectionListener l) {
            HashMap<String, ArrayList<CollectionItem>> map = new HashMap<String, ArrayList<CollectionItem>>();
            map.put(folder.getId(), new ArrayList<CollectionItem>(list));
            l.onItemsLoaded(queueId, OK, map);
        } });
    }

    public void addItem(final int queueId, CollectionItem item) {
        final int ret;
        synchronized (this) {
            if (find(items, item.getType(), item.getOwner(), item.getItemId()) >= 0) {
                ret = OK;
            } else if (count(item.getType(), item.getOwner()) >= FOLDER_LIMIT) {
                ret = ERR_FOLDER_FULL;
            } else {
                if (find(folders, item.getType(), "", item.getOwner()) < 0 && factory != null) {
                    CollectionBean folder = factory.createBean(item.getType(), item.getOwner(), "{}");
                    if (folder != null) folders.put(record(item.getType(), "", item.getOwner(), folder.toJson(), 1));
                }
                items.put(record(item.getType(), item.getOwner(), item.getItemId(), item.toJson(), 1));
                save();
                ret = OK;
            }
        }
        post(new Event() { void fire(CollectionListener l) { l.onItemAdded(queueId, ret); } });
        if (ret == OK) post(new Event() { void fire(CollectionListener l) { l.onDataChanged(queueId); } });
    }

    public void removeItem(final int queueId, CollectionItem item) {
        final int ret;
        synchronized (this) {
            int i = find(items, item.getType(), item.getOwner(), item.getItemId());
            if (i >= 0) {
                tombstone(items.optJSONObject(i));
                items.remove(i);
                save();
            }
            ret = i < 0 ? ERR_NOT_FOUND : OK;
        }
        post(new Event() { void fire(CollectionListener l) { l.onRemoveResult(queueId, ret); } });
        if (ret == OK) post(new Event() { void fire(CollectionListener l) { l.onDataChanged(queueId); } });
    }

    /** Adds the folders and their items that are not kept yet. */
    public void importCollections(final int queueId, Map<CollectionBean, List<CollectionItem>> data) {
        synchronized (this) {
            for (Map.Entry<CollectionBean, List<CollectionItem>> e : data.entrySet()) {
                CollectionBean folder = e.getKey();
                if (find(folders, folder.getType(), "", folder.getId()) < 0) {
                    folders.put(record(folder.getType(), "", folder.getId(), folder.toJson(), 1));
                }
                for (CollectionItem item : e.getValue()) {
                    if (find(items, item.getType(), item.getOwner(), item.getItemId()) < 0) {
                        items.put(record(item.getType(), item.getOwner(), item.getItemId(), item.toJson(), 1));
                    }
                }
            }
            save();
        }
        post(new Event() { void fire(CollectionListener l) { l.onImportFinished(queueId, OK, false); } });
    }

    /** Starts a sync of the given types with the server; returns 0 when none can start. */
    public int sync(final int queueId, final List<String> types) {
        final JSONObject request;
        synchronized (this) {
            if (syncing || needLogin()) return 0;
            syncing = true;
            request = new JSONObject();
            try {
                request.put("sid", sid).put("app", appName).put("key", appKey).put("types", new JSONArray(types))
                        .put("folders", ofTypes(folders, types)).put("items", ofTypes(items, types))
                        .put("removed", ofTypes(removed, types));
            } catch (Exception e) {
                syncing = false;
                return 0;
            }
        }
        new Thread("kksync") {
            @Override
            public void run() {
                final int ret = exchange(request, types);
                syncing = false;
                post(new Event() { void fire(CollectionListener l) { l.onResult(queueId, ret); } });
                if (ret == OK) post(new Event() { void fire(CollectionListener l) { l.onDataChanged(queueId); } });
            }
        }.start();
        return 1;
    }

    private int exchange(JSONObject request, List<String> types) {
        JSONObject answer;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SYNC_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (conn.getResponseCode() != 200) return ERR_NETWORK;
            answer = new JSONObject(read(conn.getInputStream()));
        } catch (Exception e) {
            return ERR_NETWORK;
        }
        int code = answer.optInt("code", ERR_NETWORK);
        if (code != OK) return code;
        synchronized (this) {
            if (!TextUtils.equals(sid, request.optString("sid"))) return OK;
            folders = merge(folders, answer.optJSONArray("folders"), types);
            items = merge(items, answer.optJSONArray("items"), types);
            JSONArray sent = request.optJSONArray("removed");
            JSONArray left = new JSONArray();
            for (int k = 0; k < removed.length(); k++) {
                JSONObject r = removed.optJSONObject(k);
                if (find(sent, r.optString("type"), r.optString("owner"), r.optString("id")) < 0) left.put(r);
            }
            removed = left;
            save();
        }
        return OK;
    }

    // The server's records of these types, plus local ones not synced yet.
    private static JSONArray merge(JSONArray local, JSONArray server, List<String> types) {
        JSONArray result = new JSONArray();
        if (server == null) server = new JSONArray();
        for (int k = 0; k < server.length(); k++) {
            JSONObject r = server.optJSONObject(k);
            try {
                result.put(record(r.optString("type"), r.optString("owner"), r.optString("id"), r.optString("data"), 2));
            } catch (Exception e) {
                // skipped
            }
        }
        for (int k = 0; k < local.length(); k++) {
            JSONObject r = local.optJSONObject(k);
            boolean synced = types.contains(r.optString("type"));
            if (!synced || (r.optInt("state") == 1
                    && find(server, r.optString("type"), r.optString("owner"), r.optString("id")) < 0)) {
                result.put(r);
            }
        }
        return result;
    }

    // Local records, all unsynced, join the account's store where it lacks them.
    private static void carry(JSONArray from, JSONArray to) {
        for (int k = 0; k < from.length(); k++) {
            JSONObject r = from.optJSONObject(k);
            if (find(to, r.optString("type"), r.optString("owner"), r.optString("id")) < 0) to.put(r);
        }
    }

    private static JSONArray ofTypes(JSONArray list, List<String> types) {
        JSONArray result = new JSONArray();
        for (int k = 0; k < list.length(); k++) {
            if (types.contains(list.optJSONObject(k).optString("type"))) result.put(list.optJSONObject(k));
        }
        return result;
    }

    private void tombstone(JSONObject r) {
        if (r.optInt("state") == 2) removed.put(r);
    }

    private int count(String type, String owner) {
        int n = 0;
        for (int k = 0; k < items.length(); k++) {
            JSONObject r = items.optJSONObject(k);
            if (r.optString("type").equals(type) && r.optString("owner").equals(owner)) n++;
        }
        return n;
    }

    private static int find(JSONArray list, String type, String owner, String id) {
        for (int k = 0; k < list.length(); k++) {
            JSONObject r = list.optJSONObject(k);
            if (r.optString("type").equals(type) && r.optString("owner").equals(owner)
                    && r.optString("id").equals(id)) {
                return k;
            }
        }
        return -1;
    }

    private static JSONObject record(String type, String owner, String id, String data, int state) {
        JSONObject r = new JSONObject();
        try {
            r.put("type", type).put("owner", owner == null ? "" : owner).put("id", id == null ? "" : id)
                    .put("data", data == null ? "" : data).put("state", state);
        } catch (Exception e) {
            // plain values
        }
        return r;
    }

    private File storeFile() {
        return new File(new File(context.getFilesDir(), "kksync"), sid + ".json");
    }

    private void load() {
        folders = new JSONArray();
        items = new JSONArray();
        removed = new JSONArray();
        File f = storeFile();
        if (!f.exists()) return;
        try {
            JSONObject o = new JSONObject(read(new FileInputStream(f)));
            folders = o.optJSONArray("folders");
            items = o.optJSONArray("items");
            removed = o.optJSONArray("removed");
        } catch (Exception e) {
            // an unreadable store starts empty
        }
        if (folders == null) folders = new JSONArray();
        if (items == null) items = new JSONArray();
        if (removed == null) removed = new JSONArray();
    }

    private void save() {
        if (sid == null) return;
        try {
            File f = storeFile();
            f.getParentFile().mkdirs();
            JSONObject o = new JSONObject().put("folders", folders).put("items", items).put("removed", removed);
            FileOutputStream out = new FileOutputStream(f);
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private abstract static class Event {
        abstract void fire(CollectionListener l);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CollectionListener l : listeners) event.fire(l);
            }
        });
    }
}
