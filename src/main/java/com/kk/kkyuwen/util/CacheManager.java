/*
 * Keeps string values with an expiry time in two in-memory maps. A copy can also go to a file in
 * the cache dir's "content" folder, named by a hash of the key. There is one instance, built from
 * the application context. Every public method synchronizes on it, so the maps and files change
 * under one lock. get first loads a key that is missing from memory from its file, then drops the
 * entry if it is stale or has no expiry. put replaces both map entries and then either rewrites or
 * deletes the file.
 */
package com.kk.kkyuwen.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers of the content server kept for a while under their URL. An entry put with keepOnDisk
 * also goes to a file in the app's cache dir, so it can be read back after a restart.
 */
public class CacheManager {

    private static CacheManager instance;

    private final File dir;
    private final Map<String, String> values = new HashMap<String, String>();
    private final Map<String, Long> expiries = new HashMap<String, Long>();

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "content");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an Activity alive.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The value while it is fresh, else null. */
    public synchronized String get(String key) {
        if (!values.containsKey(key)) {
            // A key missing from memory is read from disk, which is how an entry put with
            // keepOnDisk survives a restart.
            readFile(key);
        }
        Long expiry = expiries.get(key);
        // A past expiry or no expiry at all removes the key from memory and disk, so a stale entry
        // is found at most once.
        if (expiry == null || expiry < System.currentTimeMillis()) {
            remove(key);
            return null;
        }
        return values.get(key);
    }

    public synchronized void put(String key, String value, int ttlSeconds, boolean keepOnDisk) {
        // ttlSeconds is widened to long before multiplying, so large values do not overflow int.
        // For example, 3600 gives now + 3,600,000 ms. A ttl of 0 or less makes the entry stale at
        // once.
        long expiry = System.currentTimeMillis() + ttlSeconds * 1000L;
        values.put(key, value);
        expiries.put(key, expiry);
        if (keepOnDisk) {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file(key))) {
                // On disk: the expiry in ms as decimal text, a newline, then the value, all in
                // UTF-8. readFile splits at the first newline, so the value itself may contain
                // newlines.
                out.write((expiry + "\n" + value).getBytes("UTF-8"));
            } catch (IOException e) {
                file(key).delete();
            }
        } else {
            // Without keepOnDisk, any older file for the key is deleted, so a later restart cannot
            // bring back the previous value.
            file(key).delete();
        }
    }

    public synchronized void remove(String key) {
        values.remove(key);
        expiries.remove(key);
        file(key).delete();
    }

    private void readFile(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            byte[] data = new byte[(int) f.length()];
            in.readFully(data);
            String text = new String(data, "UTF-8");
            int nl = text.indexOf('\n');
            // A file with no newline makes substring throw, and bad number text makes parseLong
            // throw. Both land in the catch, which deletes the file, so get finds no expiry and
            // returns null.
            expiries.put(key, Long.parseLong(text.substring(0, nl)));
            values.put(key, text.substring(nl + 1));
        } catch (IOException | RuntimeException e) {
            f.delete();
        }
    }

    private File file(String key) {
        return new File(dir, SignatureUtils.toMd5(key.getBytes()));
    }
}
