package com.kk.kkyuwen.provider;

import android.content.ContentValues;
import android.content.Context;

/**
 * The per-package records of the table "download" (DictProvider.DOWNLOAD_URI).
 */
public class ProviderBookRecordManager {

    /** Sets the package's downloaded version; 0 after the package was deleted. */
    public static void setDownloaded(Context context, String resourceName, int value) {
        ContentValues values = new ContentValues();
        values.put("local_download_version", value);
        values.put("unzip_status", value == 0 ? 0 : 1);
        context.getContentResolver().update(DictProvider.DOWNLOAD_URI, values,
                "resource_name=?", new String[]{resourceName});
    }
}
