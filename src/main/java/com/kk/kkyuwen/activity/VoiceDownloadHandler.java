/*
 * Handler that takes a DownloadItem from each message's obj field and asks the activity to redraw
 * that item's view. It runs on the looper of the thread that created it.
 */
package com.kk.kkyuwen.activity;

import android.os.Handler;
import android.os.Message;

class VoiceDownloadHandler extends Handler { final VoiceDownloadActivity activity;
    VoiceDownloadHandler(VoiceDownloadActivity activity){this.activity = activity;}

    @Override
    public void handleMessage(Message message) {
        VoiceDownloadActivity.DownloadItem theItem = (VoiceDownloadActivity.DownloadItem) message.obj;
        activity.refreshItemView(theItem);
    }
}
