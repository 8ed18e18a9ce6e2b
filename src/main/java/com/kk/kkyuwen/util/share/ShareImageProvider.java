package com.kk.kkyuwen.util.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app a share goes to read the shared image, which ShareBase keeps in the cache folder:
 * IMAGE_URI, read-only, for the app that the share grants it to. Android 7 and later refuse a
 * file:// link to leave the app.
 */
public class ShareImageProvider extends ContentProvider {
    private static final String IMAGE_NAME = "share_image.png";
    static final Uri IMAGE_URI = Uri.parse("content://com.kk.kkyuwen.share/" + IMAGE_NAME);

    /** Where ShareBase writes the image and this provider reads it. */
    static File imageFile(Context context) {
        return new File(context.getCacheDir(), IMAGE_NAME);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(imageFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
