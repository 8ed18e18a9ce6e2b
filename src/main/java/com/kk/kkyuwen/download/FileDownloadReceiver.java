package com.kk.kkyuwen.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Receives the app's download broadcast (the event page's bridge, AppUtils.broadcastDownload) and
 * hands its URL to Android's DownloadManager; the file lands in the app's download folder.
 */
public class FileDownloadReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.kk.kkyuwen.action_broadcast_download_file";

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("param_download_url");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, null, null));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
