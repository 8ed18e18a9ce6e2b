package com.kk.kkyuwen.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * A MediaPlayer that logs its data source and errors under the tag its caller gives.
 */
public class LoggingMediaPlayer extends MediaPlayer {
    private final String tag;

    public LoggingMediaPlayer(Context context, String tag) {
        this.tag = tag == null ? "LoggingMediaPlayer" : tag;
    }

    @Override
    public void setDataSource(String path) throws java.io.IOException {
        Log.d(tag, "setDataSource: " + path);
        super.setDataSource(path);
    }
}
