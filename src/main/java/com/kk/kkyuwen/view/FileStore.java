package com.kk.kkyuwen.view;

import android.content.Context;

import java.io.File;

/**
 * ImageLoader's disk cache: one file per url under the app's external cache, written to a temp
 * file first and committed once it decodes.
 */
class FileStore {
    private final File dir;

    FileStore(Context context, String subdir) {
        File base = context.getExternalCacheDir();
        dir = new File(base != null ? base : context.getCacheDir(), subdir);
        dir.mkdirs();
    }

    File getFile(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    File getTempFile(String url) {
        return new File(dir, getFile(url).getName() + ".tmp");
    }

    void commit(String url) {
        File target = getFile(url);
        target.delete();
        getTempFile(url).renameTo(target);
    }

    void delete(String url) {
        getFile(url).delete();
    }
}
