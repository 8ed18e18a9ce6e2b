package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.VolumeObserver;

/**
 * A volume icon over the screen's top, shown while audio plays and the music volume is low (a
 * fifth of the range or less), so that a silent lesson is not taken for a broken one.
 */
public class VolumeTipController {
    private final Activity activity;
    private final VolumeObserver observer;
    private final ImageView icon;
    private boolean registered;

    public VolumeTipController(Activity activity, VolumeObserver.VolumeChangeCallback callback) {
        this.activity = activity;
        observer = new VolumeObserver(activity, callback);
        icon = new ImageView(activity);
        icon.setImageResource(R.drawable.ic_volumn);
        icon.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(icon, params);
    }

    public void registerVolumeListener() {
        if (!registered) {
            observer.register();
            registered = true;
        }
    }

    /** Shows the icon when enabled (audio plays) and the volume is low. */
    public void update(boolean enabled) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        boolean low = am.getStreamVolume(AudioManager.STREAM_MUSIC) * 5 <= max;
        updateVisibility(enabled && low);
    }

    public void updateVisibility(boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideIcon() {
        icon.setVisibility(View.GONE);
    }

    public void release() {
        if (registered) {
            observer.unregister();
            registered = false;
        }
        hideIcon();
    }
}
