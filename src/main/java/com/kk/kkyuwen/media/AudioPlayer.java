/*
 * Wraps one Android MediaPlayer per loaded item and turns its asynchronous callbacks into a single
 * stream of int states. load() builds and prepares a player, and the listener classes, each
 * holding this instance, write playerState and requestedState and report back through the
 * StateListener by updating the shared PlayItem and passing it. playerState tracks what the player
 * is doing, while requestedState records what the caller asked for. This lets a cancel made during
 * loading take effect when preparation or buffering later calls back. While playing, a Handler
 * polls the position every 500 ms.
 */
package com.kk.kkyuwen.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Media player state-machine
 * 
 */
public class AudioPlayer {
    /**
     * The same values serve playerState, requestedState and PlayItem.playState. playerState is
     * only ever assigned ERROR, IDLE, LOADING, PREPARED, PLAYING, PAUSED or COMPLETED. PROGRESS is
     * set only on PlayItem.playState, and CANCEL_PENDING only on requestedState.
     */
    public static final int STATE_ERROR           = -1;
    public static final int STATE_IDLE            =  0;
    public static final int STATE_INITIALIZED     =  1;
    public static final int STATE_LOADING         =  2;
    public static final int STATE_PREPARED        =  3;
    public static final int STATE_PLAYING         =  4;
    public static final int STATE_PAUSED          =  5;
    public static final int STATE_COMPLETED       =  6;
    public static final int STATE_PROGRESS        =  7;
    public static final int STATE_CANCEL_PENDING  =  8;

    /**
     * Called with the item whose playState, progress and duration were just updated. Every call in
     * this package passes 0 as duration, so the real figures travel in the item.
     */
    public interface StateListener {
        public void onStateChanged(PlayItem item, int duration);
    }

    /**
     * Mutable record shared by the player, the controller and the listeners. playState, progress
     * and duration are overwritten before each notification. PlayItem keeps Object.equals, so
     * every queue lookup compares identity.
     */
    public static class PlayItem {
        public String url;
        public String cachePath;
        public int playPosition;
        public int playState;
        public int duration;
        public int progress;

        public PlayItem(String url, int position, String cachePath) {
            this.url = url;
            this.playPosition = position;
            this.cachePath = cachePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int errorLine;

        @Override
        public String toString() {
            return "playPosition:" + playPosition + "  playState:" + playState;
        }
    }

    public PlayItem item;

    /**
     * Seek target in milliseconds, held until the player is ready. 0 means none, so a deferred
     * seek to position 0 cannot be told apart from no seek.
     */
    int pendingSeek;
    String tag = AudioPlayer.class.getSimpleName();
    private LoggingMediaPlayer mediaPlayer;
    StateListener listener;
    /**
     * What the wrapped MediaPlayer is known to be doing; written here and by the error, completion
     * and prepared listeners.
     */
    public int playerState  = 0;
    /**
     * What the caller last asked for. The buffering and prepared listeners release the player when
     * this reads IDLE or CANCEL_PENDING, and that is how a cancel made during loading takes
     * effect.
     */
    public int requestedState   = 0;

    MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener(this);

    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);

    private Context context;

    private MediaPlayer.OnInfoListener infoListener = new InfoListener(this);

    private MediaPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);

    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(
            this);

    private static final int MSG_PROGRESS = 0x65;

    /**
     * Created together with the field, so it binds to the Looper of the thread that constructs
     * this player, and that thread needs a Looper.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);

    public AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * Clears any deferred seek left from a previous item. prepare() reports the item without
     * setting playState, so listeners see whatever state the caller set; the controller sets
     * LOADING.
     */
    public void load(PlayItem item) {
        this.item = item;
        pendingSeek = 0;
        prepare();
    }

    // releases any previous player and prepares the current item asynchronously
    private void prepare() {
        // A null item or an empty url does nothing, not even a notification.
        if (item == null || TextUtils.isEmpty(item.url))
            return;
        // On a reused instance this releases the old player, reports COMPLETED and clears the
        // listener, so later events from this instance reach no one. A fresh instance has no
        // player and skips this.
        release(false);

        try {
            mediaPlayer = new LoggingMediaPlayer(context, item.cachePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnInfoListener(infoListener);

            mediaPlayer.setDataSource(item.url);
            // Returns at once; PreparedListener or PlayerErrorListener fires later.
            mediaPlayer.prepareAsync();

            // 4 equals STATE_PLAYING: playback is wanted once preparation ends, unless a cancel
            // overwrites this first.
            requestedState = 4;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in setup or setDataSource is reported only when a listener is set.
            playerState = STATE_ERROR;
            requestedState = STATE_ERROR;
            if (listener != null) {
                item.playState = STATE_ERROR;
                item.progress = 0;
                item.duration = 0;
                listener.onStateChanged(item, 0);
            }
            return;
        }

        playerState = STATE_LOADING;

        if (listener != null) {
            item.progress = 0;
            item.duration = 0;
            listener.onStateChanged(item, 0);
        }

    }

    public void setListener(StateListener l) {
        this.listener = l;
    }

    /**
     * Acts only once prepared, paused or completed; otherwise it just records the request.
     */
    public void start() {
        if (isReady()) {
            mediaPlayer.start();
            playerState = STATE_PLAYING;
            if (listener != null) {
                item.playState = STATE_PLAYING;
                item.progress = 0;
                item.duration = 0;
                listener.onStateChanged(item, 0);
            }
            // Cancelling first keeps a single tick chain alive when start is called repeatedly.
            cancelProgress();
            scheduleProgress();
        }
        requestedState = STATE_PLAYING;
    }

    public void pause() {
        // Needs actual playback, so pausing a player that is prepared but not started only records
        // the request.
        if (isReady() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerState = STATE_PAUSED;
            if (listener != null){
                item.playState = STATE_PAUSED;
                item.progress = 0;
                item.duration = 0;
                listener.onStateChanged(item, 0);
            }
            cancelProgress();
        }
        requestedState = STATE_PAUSED;
    }

    private int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    private int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void resume() {
        if (isReady()) {
            start();
        }
    }

    /**
     * Before the player is ready, the position is kept in pendingSeek, and PreparedListener
     * applies it after the prepared report.
     */
    void seekTo(int position) {
        if (isReady()) {
            mediaPlayer.seekTo(position);
            pendingSeek = 0;
        } else {
            pendingSeek = position;
        }
    }

    public boolean isPlaying() {
        return isReady() && mediaPlayer.isPlaying();
    }

    public int getPosition() {
        return 0;
    }

    /**
     * Stops without releasing, so the MediaPlayer stays allocated. playerState becomes IDLE, which
     * makes isReady false, while the item is reported COMPLETED.
     */
    public void stop() {
        if (mediaPlayer != null) {
            cancelProgress();
            mediaPlayer.stop();
            playerState = STATE_IDLE;
            requestedState = STATE_IDLE;
            if (listener != null) {
                item.playState = STATE_COMPLETED;
                item.progress = 0;
                item.duration = 0;
                listener.onStateChanged(item, 0);
            }
        }
    }

    /**
     * A ready player is released at once. A preparing one is only marked CANCEL_PENDING and its
     * listener detached, and the later buffering or prepared callback calls release(true). Any
     * other state does nothing.
     */
    public void stopOrCancel() {
        if (isReady()) {
            release(true);
        } else if (isPreparing()) {
            requestedState = STATE_CANCEL_PENDING;
            this.listener = null;
        }
    }

    /**
     * stopIfRunning only controls cancelling the progress ticks; the MediaPlayer is released
     * either way. Because the listener is cleared after notifying, one listener hears this
     * COMPLETED at most once.
     */
    public void release(boolean stopIfRunning) {
        if (stopIfRunning) {
            cancelProgress();
        }
        if (mediaPlayer != null) {
            if (isReady()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;

            playerState = STATE_IDLE;
            requestedState = STATE_IDLE;
            if (listener != null){
                item.playState = STATE_COMPLETED;
                item.progress = 0;
                item.duration = 0;
                listener.onStateChanged(item, 0);
                listener = null;
            }
            
        }
    }

    /**
     * True for PREPARED, PLAYING, PAUSED, COMPLETED, PROGRESS and CANCEL_PENDING, provided a
     * MediaPlayer exists.
     */
    public boolean isReady() {
        return mediaPlayer != null
                && (playerState != STATE_ERROR
                        && playerState != STATE_IDLE
                        && playerState != STATE_LOADING && playerState != STATE_INITIALIZED);
    }

    public boolean isPreparing() {
        return playerState == STATE_LOADING;
    }

    private void scheduleProgress() {
        Message msg = progressHandler.obtainMessage(MSG_PROGRESS);
        progressHandler.sendMessageDelayed(msg, 500);
    }

    final void cancelProgress() {
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    /**
     * Reads position and duration every 500 ms and reports them as STATE_PROGRESS. The chain
     * reschedules itself until cancelProgress removes the pending message.
     */
    private class ProgressHandler extends Handler {
        /**
         * The weak reference lets polling stop quietly once the player has been collected.
         */
        WeakReference<AudioPlayer> owner;

        public ProgressHandler(AudioPlayer player) {
            owner = new WeakReference<AudioPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {

            AudioPlayer player = owner.get();
            if (player == null)
                return;

            switch (msg.what) {
                case MSG_PROGRESS:
                    int progress = player.getCurrentPosition();
                    int duration = player.getDuration();

                    if (player.listener != null) {
                        item.playState = STATE_PROGRESS;
                        item.progress = progress;
                        item.duration = duration;
                        player.listener.onStateChanged(player.item, 0);
                    }
                    sendMessageDelayed(obtainMessage(MSG_PROGRESS), 500);
                    break;
            }
        }
    }

    /**
     * Like release but with no notification and no listener change. The controller calls it once
     * it has already reported the outcome.
     */
    public void destroy() {
        if (mediaPlayer != null) {
            if (isReady()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        cancelProgress();
    }

}
