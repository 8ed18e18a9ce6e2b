/*
 * The static tasks and deleting sets are guarded by the class lock. They allow one download and
 * one delete per package name at a time, and keep the two apart: download refuses a name being
 * deleted, and deleteDict cancels a running Task and joins it before it removes files. A Task runs
 * the info request, saveInfo, fetch into <name>.zip.part, the MD5 check, unpack and markDone. It
 * then removes itself from tasks and sends either the paused or the finished broadcast.
 * VoiceResourceManager reuses fetch, send and the delete actions.
 */
package com.kk.kkyuwen.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.movie.MovieDatabase;
import com.kk.kkyuwen.db.voice.VoiceDatabase;
import com.kk.kkyuwen.provider.DictProvider;
import com.kk.kkyuwen.util.UserManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the named data packages ("movie", "detail_yuwen", "voice" and "book<key>") into
 * <root>/dict/<name>.db: asks the server for the package's info (kept in the provider table
 * "download"), fetches the zip with Range so a paused download continues, checks its MD5,
 * unpacks it and closes the cached database. Progress goes out as local broadcasts.
 */
public class DownloadHelper {

    /**
     * The package name is appended to this address as it is, both by Task.run and by
     * DictPrefetcher.checkDaily.
     */
    static final String INFO_URL = "http://api.example/api/package/info.do?name=";

    /**
     * Each broadcast a Task sends carries the package name and the background flag; STEP and
     * FINISHED add the percent, and FINISHED adds the result. The delete broadcasts carry the name
     * under param_delete_param.
     */
    static final String ACTION_START = "com.kk.kkyuwen.action.broadcast_download_start";
    static final String ACTION_STEP = "com.kk.kkyuwen.action.broadcast_download_step";
    static final String ACTION_PAUSED = "com.kk.kkyuwen.action.broadcast_download_paused";
    static final String ACTION_FINISHED = "com.kk.kkyuwen.action.broadcast_download_finished";
    static final String ACTION_DELETE_START = "com.kk.kkyuwen.action.broadcast_delete_start";
    static final String ACTION_DELETE_FINISHED = "com.kk.kkyuwen.action.broadcast_delete_finished";

    /**
     * Holds a Task from download until the end of its run. It is only read or changed under the
     * class lock.
     */
    private static final Map<String, Task> tasks = new HashMap<String, Task>();
    /**
     * Names whose delete thread has not yet finished.
     */
    private static final Set<String> deleting = new HashSet<String>();

    public static synchronized void download(Context context, String name, boolean background) {
        // A second call for a name that is already downloading or being deleted is ignored, so the
        // first call's background flag stays in force.
        if (tasks.containsKey(name) || deleting.contains(name)) {
            return;
        }
        Task task = new Task(context.getApplicationContext(), name, background);
        tasks.put(name, task);
        task.start();
    }

    public static synchronized boolean isDownloading(String name) {
        return tasks.containsKey(name);
    }

    /** Pauses: the part file stays, so the next download continues it. */
    public static synchronized void cancelDownload(String name) {
        Task task = tasks.get(name);
        if (task != null) {
            // The flag is read only in fetch's onStep, once per chunk. A Task cancelled before its
            // transfer begins still fetches the info, then stops after the first chunk, and its
            // part file stays.
            task.cancelled = true;
        }
    }

    /** A background download shown on a screen from now on sends its broadcasts as foreground. */
    public static synchronized void clearBackgroundFlag(String name) {
        Task task = tasks.get(name);
        if (task != null) {
            // Only broadcasts built after this carry false; those already sent keep true.
            task.background = false;
        }
    }

    public static synchronized Collection<String> getActiveNames() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new ArrayList<String>(tasks.keySet());
    }

    public static synchronized Collection<String> getDeletingNames() {
        return new ArrayList<String>(deleting);
    }

    public static synchronized boolean isDeleteRunning(String name) {
        return deleting.contains(name);
    }

    public static boolean isDictFilePresent(String name) {
        return new File(getDictDir() + name + ".db").exists();
    }

    /** True while a paused or broken download left its part file. */
    public static boolean isFileComplete(Context context, String name) {
        // Depends only on the part file; context is not used.
        return partFile(name).exists();
    }

    /** The database's own version check: below the minimum its class reads. */
    public static boolean needsUpdate(String name) {
        if (name.equals("movie")) {
            return MovieDatabase.getInstance().needsUpdate();
        } else if (name.equals("detail_yuwen")) {
            return DetailDatabase.getInstance().needsUpdate();
        } else if (name.equals("voice")) {
            // For voice, an empty database counts as needing an update.
            return VoiceDatabase.getInstance().isDbEmpty();
        }
        // Any name other than the three fixed packages is treated as a book, and the full name is
        // passed, e.g. "book12".
        return BookDatabase.forName(name).needsInit();
    }

    public static int getLocalVersion(String name) {
        if (name.equals("movie")) {
            return MovieDatabase.getInstance().getVersion();
        } else if (name.equals("detail_yuwen")) {
            return DetailDatabase.getInstance().getVersion();
        } else if (name.equals("voice")) {
            return VoiceDatabase.getInstance().getVersion();
        }
        return BookDatabase.forName(name).getVersion();
    }

    /** The server's version, as last stored in the table "download", is above the local one. */
    public static boolean hasNewVersion(Context context, String name) {
        // With no stored row serviceVersion stays 0, so the result is false unless the local
        // version is negative.
        int serviceVersion = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_URI,
                    new String[]{"service_version"}, "resource_name=?", new String[]{name}, null);
            if (cursor != null && cursor.moveToFirst()) {
                serviceVersion = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // For example, a stored 5 and a local 4 give true, while equal versions give false.
        return serviceVersion > getLocalVersion(name);
    }

    public static void deleteDict(Context context, final String name) {
        final Context appContext = context.getApplicationContext();
        final Task running;
        // Marking the name and cancelling its Task under one lock means no download for it can
        // start from here until the delete ends.
        synchronized (DownloadHelper.class) {
            if (deleting.contains(name)) {
                return;
            }
            deleting.add(name);
            running = tasks.get(name);
            if (running != null) {
                running.cancelled = true;
            }
        }
        Intent start = new Intent(ACTION_DELETE_START);
        start.putExtra("param_delete_param", name);
        send(appContext, start);
        new Thread() {
            @Override
            public void run() {
                if (running != null) {
                    try {
                        // Waits for the cancelled Task to finish, so it no longer writes the part
                        // file or renames a database while these files are removed.
                        running.join();
                    } catch (InterruptedException e) {
                        // deletes anyway
                    }
                }
                // Closes the cached handle before the file under it is deleted.
                closeCached(name);
                partFile(name).delete();
                File file = new File(getDictDir() + name + ".db");
                // A file that is already gone counts as a successful delete.
                boolean result = !file.exists() || file.delete();
                synchronized (DownloadHelper.class) {
                    // Cleared before the finished broadcast, so a receiver can start a new
                    // download at once.
                    deleting.remove(name);
                }
                Intent finished = new Intent(ACTION_DELETE_FINISHED);
                finished.putExtra("param_delete_param", name);
                finished.putExtra("param_delete_result", result);
                send(appContext, finished);
            }
        }.start();
    }

    static String getDictDir() {
        // getCacheDir's result must end with a separator, because the parts are joined without
        // one.
        return UserManager.getCacheDir() + "dict/";
    }

    static File partFile(String name) {
        return new File(getDictDir() + name + ".zip.part");
    }

    /** The cached handle reads the old file (or none) until it is closed. */
    static void closeCached(String name) {
        if (name.equals("movie")) {
            MovieDatabase.getInstance().close();
        } else if (name.equals("detail_yuwen")) {
            DetailDatabase.getInstance().close();
        } else if (name.equals("voice")) {
            VoiceDatabase.getInstance().close();
        } else {
            BookDatabase.forName(name).close();
        }
    }

    static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the whole body into memory and decodes it as UTF-8. For an HTTP error status,
     * getInputStream throws an IOException.
     */
    static String readText(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Receives the progress of fetch; returns false to stop. */
    interface Progress {
        boolean onStep(int percent);
    }

    /**
     * Appends url's body to part, asking for the bytes past what part holds. Returns true when the
     * whole body is in, false when progress stopped it.
     */
    static boolean fetch(String url, File part, Progress progress) throws IOException {
        // Creates the target folder on first use.
        part.getParentFile().mkdirs();
        long have = part.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Only a non-empty part asks for a Range, so a fresh download gets a plain 200 response.
        if (have > 0) {
            conn.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = conn.getResponseCode();
            // A 416 means the range starts at or past the end of the body, so the part is taken as
            // complete without reading anything.
            if (code == 416) {
                return true;
            }
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code);
            }
            // A 206 means the server honoured the Range and the body continues the part. A 200
            // means the whole file came back, so the part is overwritten from the start and
            // counting starts at 0.
            boolean append = code == 206;
            if (!append) {
                have = 0;
            }
            // For example, 300 bytes already in the part and a 700-byte 206 body give a total of
            // 1000, so the percent starts at 30.
            long total = have + conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part, append);
            try {
                byte[] buf = new byte[8192];
                int lastStep = -1;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    have += n;
                    // Without a positive total the percent stays 0.
                    int step = total > 0 ? (int) (have * 100 / total) : 0;
                    // onStep gets each new percent once, and -1 for chunks that leave it
                    // unchanged. This way cancel is still checked on every chunk, while step
                    // broadcasts go out at most once per percent.
                    if (step != lastStep) {
                        lastStep = step;
                        if (!progress.onStep(step)) {
                            // Returning false keeps the bytes already written in the part, and the
                            // next fetch continues from them.
                            return false;
                        }
                    } else if (!progress.onStep(-1)) {
                        return false;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Returns 32 lowercase hex digits; Task compares them ignoring case.
     */
    static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns a negative byte into 0 to 255, so each byte prints as exactly two
                // digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** One package's download, on its own thread. */
    static class Task extends Thread {
        /**
         * Holds the application context taken in download.
         */
        final Context context;
        final String name;
        /**
         * These flags are volatile because other threads set them under the class lock while run
         * reads them without it.
         */
        volatile boolean background;
        volatile boolean cancelled;

        Task(Context context, String name, boolean background) {
            this.context = context;
            this.name = name;
            this.background = background;
        }

        private Intent intent(String action) {
            Intent intent = new Intent(action);
            intent.putExtra("param_download_resname", name);
            intent.putExtra("param_download_background", background);
            return intent;
        }

        @Override
        public void run() {
            // START goes out before any network call.
            send(context, intent(ACTION_START));
            boolean result = false;
            boolean paused = false;
            try {
                // The info is requested on every run and stored before the fetch, so hasNewVersion
                // sees the latest version even when the transfer fails.
                JSONObject info = new JSONObject(readText(INFO_URL + name)).getJSONObject("data");
                saveInfo(context, name, info);
                File part = partFile(name);
                // fetch returns false only when onStep saw cancelled, which is the pause case.
                paused = !fetch(info.getString("download_url"), part, new Progress() {
                    @Override
                    public boolean onStep(int percent) {
                        if (percent >= 0) {
                            Intent step = intent(ACTION_STEP);
                            step.putExtra("param_download_step", percent);
                            send(context, step);
                        }
                        return !cancelled;
                    }
                });
                if (!paused) {
                    // If the MD5 does not match, the body is not unpacked and result stays false.
                    if (md5(part).equalsIgnoreCase(info.getString("resource_md5"))) {
                        unpack(part);
                        markDone(info.getInt("service_version"), part.length());
                        result = true;
                    }
                    // The part is deleted after a good check and after a bad one, so after a
                    // mismatch the next download starts from zero.
                    part.delete();
                }
            } catch (Exception e) {
                // reported as a failed download; the part file stays for a retry
            }
            // Removed before the final broadcast, so a receiver that calls download again starts a
            // new Task.
            synchronized (DownloadHelper.class) {
                tasks.remove(name);
            }
            if (paused) {
                send(context, intent(ACTION_PAUSED));
            } else {
                Intent finished = intent(ACTION_FINISHED);
                // The step extra is 100 on success and 0 on failure.
                finished.putExtra("param_download_step", result ? 100 : 0);
                finished.putExtra("param_download_result", result);
                send(context, finished);
            }
        }

        private void unpack(File zip) throws IOException {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    // getName drops any folders in the entry name, so every entry lands directly
                    // in the dict folder; for example, "data/movie.db" becomes <dict>/movie.db.
                    String fileName = new File(entry.getName()).getName();
                    // Each entry is written to a .tmp file first, so a failed copy does not
                    // replace the database in use.
                    File tmp = new File(getDictDir() + fileName + ".tmp");
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        copy(in, out);
                        out.close();
                    } catch (IOException e) {
                        out.close();
                        tmp.delete();
                        throw e;
                    }
                    // The cached handle is closed before the old file is deleted and the new one
                    // is renamed into place.
                    closeCached(name);
                    File target = new File(getDictDir() + fileName);
                    target.delete();
                    if (!tmp.renameTo(target)) {
                        throw new IOException("rename " + target);
                    }
                }
            } finally {
                in.close();
            }
            // Closed once more after the last entry, so the next open reads the new files.
            closeCached(name);
        }

        /** The server's info, kept in the table "download" (hasNewVersion reads it). */
        static void saveInfo(Context context, String name, JSONObject info) {
            // optInt and optString give 0 or "" for a missing key, so an incomplete info still
            // saves.
            ContentValues values = new ContentValues();
            values.put("resource_name", name);
            values.put("service_version", info.optInt("service_version"));
            values.put("service_userversion", info.optString("service_userversion"));
            values.put("support_version", info.optInt("support_version"));
            values.put("update_content", info.optString("update_content"));
            values.put("download_url", info.optString("download_url"));
            values.put("resource_size", info.optLong("resource_size"));
            values.put("resource_md5", info.optString("resource_md5"));
            String[] args = {name};
            // An update runs first and an insert only when no row matched, which keeps one row per
            // name.
            if (context.getContentResolver().update(DictProvider.DOWNLOAD_URI, values,
                    "resource_name=?", args) == 0) {
                context.getContentResolver().insert(DictProvider.DOWNLOAD_URI, values);
            }
        }

        private void markDone(int version, long size) {
            ContentValues values = new ContentValues();
            values.put("local_download_version", version);
            // The size is that of the zip part, read before run deletes it.
            values.put("local_downloaded_size", size);
            values.put("unzip_status", 1);
            context.getContentResolver().update(DictProvider.DOWNLOAD_URI, values,
                    "resource_name=?", new String[]{name});
        }
    }
}
