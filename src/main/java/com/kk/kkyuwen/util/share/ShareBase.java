/*
 * Builds one ACTION_SEND intent for a fixed target app and starts it. Each share overload first
 * turns its image into a Uri, either by parsing a url or by saving a bitmap to the cache file
 * ShareImageProvider serves, and then calls send. Subclasses only choose the package and,
 * optionally, an activity.
 */
package com.kk.kkyuwen.util.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.kkyuwen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands a title, text, image and link to one platform's app with ACTION_SEND aimed at its
 * package (and activity, where one app has several share targets). The link ends the text.
 */
public abstract class ShareBase {

    protected final Activity activity;
    private final String packageName;
    private final String className;

    /**
     * With a null className the intent is limited to the package, and Android resolves the
     * activity inside it; otherwise the exact component is targeted.
     */
    protected ShareBase(Activity activity, String packageName, String className) {
        this.activity = activity;
        this.packageName = packageName;
        this.className = className;
    }

    public void share(String title, String content, String thumbUrl, String targetUrl) {
        // An empty or null thumbUrl sends text only; any other string is parsed as-is and sent as
        // the image stream.
        send(title, content, TextUtils.isEmpty(thumbUrl) ? null : Uri.parse(thumbUrl), targetUrl);
    }

    public void share(String title, String content, Bitmap bitmap, String targetUrl) {
        // When saving fails, saveImage returns null and the share goes out as text.
        send(title, content, bitmap == null ? null : saveImage(bitmap), targetUrl);
    }

    /** ACTION_SEND gives no result to act on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void send(String title, String content, Uri image, String targetUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (className == null) {
            intent.setPackage(packageName);
        } else {
            intent.setClassName(packageName, className);
        }
        // For example, content "Read this" with a targetUrl gives "Read this <url>", while null
        // content with a url gives " <url>" with a leading space.
        String text = content == null ? "" : content;
        if (!TextUtils.isEmpty(targetUrl)) {
            text = text + " " + targetUrl;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // A target package that isn't installed throws ActivityNotFoundException, which becomes a
        // short toast instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The image as a PNG file the other app can read through ShareImageProvider. */
    private Uri saveImage(Bitmap bitmap) {
        // Every call writes over the same cache file, so a newer share replaces an image the
        // previous target may still be reading.
        File file = ShareImageProvider.imageFile(activity);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return ShareImageProvider.IMAGE_URI;
        } catch (IOException e) {
            return null;
        }
    }
}
