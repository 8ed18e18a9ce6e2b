/*
 * Hosts a MyReleaseFragment, given RELEASE_URL, that lists the user's recordings, along with an
 * animated playing indicator. Local broadcasts for playing start and stop show or hide the
 * indicator, and tapping it asks the fragment to start playback. AudioPlayer state callbacks show
 * or hide the volume dialog. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.view.MyReleaseFragment;

/**
 * 我的录音
 */
public class MyRecordActivity extends BaseFragmentActivity implements View.OnClickListener, AudioPlayer.StateListener {
    private static final String TAG = MyRecordActivity.class.getSimpleName();

    private static final String CONTENT_TAG = "mine_content_tag";
    private static final String RELEASE_URL = "http://service.example/voice/my_release.do";

    private View backButton;
    private MyReleaseFragment contentFragment;
    private PlayingReceiver receiver;
    private ImageView playingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_record);

        registerPlayingReceiver();

        initViews();

        // initViews runs before this, so contentFragment is already set whenever
        // isVolumeDialogEnabled is asked.
        showVolumeDialog();
    }

    @Override
    protected boolean isVolumeDialogEnabled() {
        // Without a fragment this answers false; otherwise it answers whether the fragment is
        // playing.
        return contentFragment == null ? false : contentFragment.isPlaying();
    }

    @Override
    public void onStateChanged(AudioPlayer.PlayItem item, int state) {
        // Switches on item.playState, not on the state argument. Only playing and progress show the
        // player bar; every other value hides it.
        switch (item.playState) {
            case AudioPlayer.STATE_PLAYING:
            case AudioPlayer.STATE_PROGRESS:
                setVolumeDialogVisible(true);
                break;

            default:
                hideVolumeDialog();
                break;
        }
    }

    /**
     * A registration failure is only printed, and the indicator then never reacts to broadcasts.
     */
    private void registerPlayingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action_broadcast_mine_playing_start");
        filter.addAction("com.kk.kkyuwen.action_broadcast_mine_playing_stop");
        receiver = new PlayingReceiver();
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        playingImage = (ImageView) findViewById(R.id.mine_music_playing_view_img);
        ((AnimationDrawable) playingImage.getDrawable()).start();

        backButton.setOnClickListener(this);
        playingImage.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An existing fragment with this tag, for example after the activity is recreated, is
        // reused rather than duplicated. setPageUrl is applied either way.
        contentFragment = (MyReleaseFragment) fm.findFragmentByTag(CONTENT_TAG);
        if (contentFragment == null) {
            contentFragment = MyReleaseFragment.newInstance();
        }
        contentFragment.setPageUrl(RELEASE_URL);
        ft.replace(R.id.mine_content_layout, contentFragment, CONTENT_TAG);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Pairs with registerPlayingReceiver. Failures, such as the receiver never having been
            // registered, are only printed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(playingImage)) {
            FragmentManager fm = getSupportFragmentManager();
            // The fragment is found again by tag, so if none is attached the tap does nothing.
            MyReleaseFragment contentFragment = (MyReleaseFragment) fm.findFragmentByTag(CONTENT_TAG);
            if (contentFragment != null) {
                contentFragment.startAudioPlayback();
            }
        }
    }

    private class PlayingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // TextUtils.equals accepts a null action, and any action other than the two registered
            // ones is ignored.
            if (TextUtils.equals(action, "com.kk.kkyuwen.action_broadcast_mine_playing_start")) {
                playingImage.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(action, "com.kk.kkyuwen.action_broadcast_mine_playing_stop")) {
                playingImage.setVisibility(View.GONE);
            }
        }
    }
}
