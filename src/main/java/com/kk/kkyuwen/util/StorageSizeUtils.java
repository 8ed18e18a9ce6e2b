package com.kk.kkyuwen.util;

import android.os.StatFs;

/**
 * Total and free bytes of the volume holding a path; 0 when the path can't be read.
 */
public class StorageSizeUtils {

    public static long getTotalSize(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getAvailableSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
