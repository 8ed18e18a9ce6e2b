/*
 * Lists external storage volumes with their total and free sizes and whether the app can write to
 * them. Volume paths come from getVolumePaths on the platform StorageManager, looked up by
 * reflection. Only paths containing "sdcard" that report a non-zero total size are kept. A volume
 * whose root the app cannot write is listed with the app's own package directory on it instead,
 * and that directory is probed separately. The default external storage is appended last when
 * neither it nor its app directory is already listed.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.kk.kkyuwen.log.Analytics;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the system storage list.
 */
public class StorageManager {

    /**
     * One result entry; path is the volume root when that root is writable, otherwise the app
     * directory on that volume.
     */
    public static class StoragePath {
        public String path;
        public long totalSize;
        public long freeSize;
        public boolean writable;
    }

    /**
     * Never returns null; if reflection fails, the error is reported and the list can only hold
     * the default storage.
     */
    public static List<StoragePath> listStorages(Context context) {

        android.os.storage.StorageManager sm = (android.os.storage.StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Use reflection to find paths.
        Method getVolumePathsMethod;
        String[] paths = null;
        try {
            getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
            if (getVolumePathsMethod != null) {
                paths = (String[]) getVolumePathsMethod.invoke(sm);
            }
        } catch (NoSuchMethodException e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        } catch (IllegalArgumentException e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        } catch (IllegalAccessException e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        } catch (InvocationTargetException e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        }

        List<StoragePath> results = new LinkedList<StoragePath>();

        if (paths != null) {
            for (String path : paths) {
                // The match ignores case, so both "/sdcard" and "/storage/SDCARD1" pass, while a
                // mounted volume whose path lacks that word is skipped.
                if (path.toLowerCase().contains("sdcard")) {
                    StoragePath sp = new StoragePath();
                    sp.totalSize = StorageSizeUtils.getTotalSize(path);
                    // A volume reporting zero total size is dropped before its free size or
                    // writability is read.
                    if (sp.totalSize == 0) {
                        continue;
                    }
                    sp.freeSize = StorageSizeUtils.getAvailableSize(path);
                    // Writability is tested by actually creating and deleting a directory, not by
                    // checking permissions.
                    if (isWritable(path)) {
                        sp.path = path;
                        sp.writable = true;
                        results.add(sp);
                    } else {
                        // Fall back to the app's own directory on this storage.
                        sp.path = getAppCachePath(context, path);
                        // Entries that fail both probes are still added, with writable false, so
                        // callers must check the flag.
                        if (isWritable(sp.path)) {
                            sp.writable = true;
                        } else {
                            sp.writable = false;
                        }
                        results.add(sp);
                    }
                }
            }
        }

        // Add the default external storage if it is not listed yet.
        String defaultStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The match ignores case. An entry whose path was replaced by the app directory on this
        // storage also counts as listed.
        if (!containsPath(results, defaultStorage)
                && !containsPath(results, getAppCachePath(context, defaultStorage))) {
            StoragePath sp = new StoragePath();
            // If the default storage reports no positive size, the list is returned without it.
            sp.totalSize = StorageSizeUtils.getTotalSize(defaultStorage);
            if (sp.totalSize <= 0) {
                return results;
            }
            sp.freeSize = StorageSizeUtils.getAvailableSize(defaultStorage);
            sp.path = defaultStorage;
            sp.writable = true;
            results.add(sp);
        }
        return results;
    }

    /**
     * A random UUID name keeps the probe from clashing with an existing entry. mkdir returns false
     * both when writing is denied and when the parent directory does not exist, and the probe
     * directory is removed only after a successful mkdir.
     */
    private static boolean isWritable (String path) {
        final File testFile = new File(path + "/" + UUID.randomUUID().toString());
        final boolean result = testFile.mkdir();
        if (result) {
            testFile.delete();
        }
        return result;
    }

    private static String getAppCachePath(Context context, String path) {
        // Makes the system create the app's external directories.
        if (Build.VERSION.SDK_INT >= 19) {
            context.getExternalCacheDirs();
        }

        // For example "/mnt/sdcard" becomes "/mnt/sdcard/Android/data/" followed by the package
        // name.
        return path + "/Android/data/" + context.getPackageName();
    }

    /**
     * Compares each entry's path with equalsIgnoreCase; every entry built above has a non-null
     * path.
     */
    private static boolean containsPath (List<StoragePath> paths, String path) {
        for (StoragePath sp : paths) {
            if (sp.path.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }
}
