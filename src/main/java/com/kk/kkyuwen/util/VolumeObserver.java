/*
 * A BroadcastReceiver that the caller registers and unregisters on the context it was given. Every
 * volume-change broadcast it receives is turned into a single callback carrying the current
 * music-stream level.
 */
package com.kk.kkyuwen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Tells a callback the music volume each time the system changes a stream's volume.
 */
public class VolumeObserver extends BroadcastReceiver {

    public interface VolumeChangeCallback {
        void onVolumeChanged(int volume);
    }

    static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private final Context context;
    private final VolumeChangeCallback callback;

    public VolumeObserver(Context context, VolumeChangeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Must come before unregister; unregistering a receiver that isn't registered makes Android
     * throw IllegalArgumentException.
     */
    public void register() {
        context.registerReceiver(this, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callback.onVolumeChanged(am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
