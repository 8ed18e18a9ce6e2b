/*
 * Keeps a process-wide queue of PlayItems whose head is the item meant to play, and drives one
 * AudioPlayer at a time for it. enqueue() puts a new item at the head and reports older entries
 * IDLE. startPlayPoem() plays local paths directly but sends an HTTP HEAD check for remote urls,
 * and the response listener then calls startPlayback() to build and load an AudioPlayer. The
 * controller is that player's StateListener, and it forwards each event to the static
 * PlayEventListener with an integer code as extra. When a player is still preparing as a new item
 * arrives, the start waits until that player calls back about an item that is no longer the head.
 */
package com.kk.kkyuwen.media;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.kkyuwen.media.AudioPlayer.PlayItem;
import com.kk.kkyuwen.media.AudioPlayer.StateListener;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.HttpHeadRequest;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Media player state-machine
 *
 */
public class PoemPlayController implements StateListener {
    private static final String TAG = "PoemPlayController";

    /**
     * Index 0 is the current item. Each enqueue leaves at most two entries: the new head and the
     * previous head.
     */
    private static List<PlayItem> playQueue;

    private Context context;

    private AudioPlayer player;

    private boolean initialized;

    private HttpHeadRequest request;

    private static PoemPlayController instance;
    /**
     * Static, so the one listener is shared by every caller of getInstance and replaced by each
     * setListener.
     */
    private static PlayEventListener listener;

    public interface PlayEventListener {
        // progress and duration are integers taken from the player's position and duration.
        // extra is extra information, depends on the exact play state event that triggers the call back.
        public void onPlayEvent(PlayItem item, int progress, int duration, int extra);
    }

    /**
     * The queue is created only with the first instance, and the context passed on later calls is
     * ignored.
     */
    public static PoemPlayController getInstance(Context context) {
        if (instance == null) {
            instance = new PoemPlayController(context);
            playQueue = new ArrayList<PlayItem>();
        }
        return instance;
    }

    public void setListener(PlayEventListener l) {
        listener = l;
    }

    /**
     * The new item always becomes the head, and earlier entries are reported IDLE with a code that
     * depends on the queue size. With one entry the queue becomes [new, old]. Enqueuing an item
     * that is already queued adds a second reference to it.
     */
    public void enqueue(PlayItem item) {
        checkMainThread("queuePlayPoem");

        if (item == null || TextUtils.isEmpty(item.url))
            return;

        int size = playQueue.size();
        if (size == 0) {
            playQueue.add(item);
            startPlayPoem(item);
        } else if (size == 1) {
            for (Iterator<PlayItem> iterator = playQueue.iterator(); iterator
                    .hasNext();) {
                PlayItem comItem = iterator.next();
                comItem.playState = AudioPlayer.STATE_IDLE;
                notifyListener(comItem, 0, 2);
            }

            playQueue.add(0, item);
            // No start while a player is preparing. That player's next callback reports an item
            // that is no longer the head, and onStateChanged then starts the new head.
            if (player == null || !player.isPreparing()) {
                startPlayPoem(item);
            }
        } else if (size == 2) {
            for (Iterator<PlayItem> iterator = playQueue.iterator(); iterator
                    .hasNext();) {
                PlayItem comItem = iterator.next();
                comItem.playState = AudioPlayer.STATE_IDLE;
                notifyListener(comItem, 0, 3);
            }

            // Index 1 is the older of the two entries, so after the insert the queue is [new,
            // previous head].
            playQueue.remove(1);
            playQueue.add(0, item);
            if (player == null || !player.isPreparing()) {
                startPlayPoem(item);
            }
        } else {
            // Trims the queue down to the head, reporting each dropped entry, before the head
            // itself is reported and the new item inserted.
            while (playQueue.size() > 1) {
                PlayItem comItem = playQueue.remove(playQueue.size() - 1);
                comItem.playState = AudioPlayer.STATE_IDLE;
                notifyListener(comItem, 0, 4);
            }

            for (Iterator<PlayItem> iterator = playQueue.iterator(); iterator
                    .hasNext();) {
                PlayItem comItem = iterator.next();
                comItem.playState = AudioPlayer.STATE_IDLE;
                notifyListener(comItem, 0, 5);
            }

            playQueue.add(0, item);

            // only start if the current player is not still preparing
            if (player == null || !player.isPreparing()) {
                startPlayPoem(item);
            }
        }

        // Reported as loading, also when the start was deferred above, unless the start failed
        // and the item was already removed.
        if (playQueue.contains(item)) {
            item.playState = AudioPlayer.STATE_LOADING;
            notifyListener(item, 0, 6);
        }
    }

    public void pausePoem(PlayItem item) {

        if (item == null || player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
        }

        // A still-loading item cannot be paused, so its load is cancelled instead. It is reported
        // IDLE, and the requested IDLE makes the buffering or prepared callback release the
        // player. The passed item is used only in the paused report.
        if (player.item != null && player.item.playState == AudioPlayer.STATE_LOADING) {
            player.item.playState = AudioPlayer.STATE_IDLE;
            notifyListener(player.item, 0, 14);
            player.requestedState = AudioPlayer.STATE_IDLE;
        } else {
            item.playState = AudioPlayer.STATE_PAUSED;
            notifyListener(item, 0, 24);
        }
    }

    /**
     * Does nothing until the player is ready; the item argument is only null-checked.
     */
    public void resumePoem(PlayItem item) {
        if (item == null || player == null)
            return;

        if (player.isReady()) {
            player.resume();
        }
    }

    /**
     * Cancels any pending HEAD request, then acts on whatever player is current, not only this
     * item's player. ERROR, IDLE and INITIALIZED fall through the switch and leave the player in
     * place.
     */
    public void removePoem(PlayItem item) {
        if (item == null)
            return;

        if (request != null) {
            request.cancel();
            request = null;
        }

        if (player != null){

            switch (player.playerState) {
                case AudioPlayer.STATE_LOADING:
                    if (player.item != null) {
                        player.item.playState = AudioPlayer.STATE_COMPLETED;
                        notifyListener(player.item, 0, 1);
                        // The player is released later by its own buffering or prepared callback,
                        // which reads this requested IDLE.
                        player.requestedState = AudioPlayer.STATE_IDLE;
                    }
                    break;

                case AudioPlayer.STATE_PREPARED:
                case AudioPlayer.STATE_PLAYING:
                case AudioPlayer.STATE_PAUSED:
                case AudioPlayer.STATE_COMPLETED:
                case AudioPlayer.STATE_PROGRESS:
                case AudioPlayer.STATE_CANCEL_PENDING:
                    // release(true) reports COMPLETED back into onStateChanged while player is
                    // still set. When the released item is the head, that callback destroys the
                    // player and removes the item before this switch returns.
                    player.release(true);
                    player = null;
                    break;
            }
        }

        // Removal is by identity; an item that is not in the queue is ignored.
        playQueue.remove(item);
    }

    public PlayItem getCurrentPoem() {
        return null;
    }

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    public void pause() {
        if (player != null)
            player.pause();
    }

    /**
     * Handles the player the same way as removePoem, then reports every remaining entry COMPLETED
     * with code 100 and empties the queue.
     */
    public void stopAll() {

        if (request != null) {
            request.cancel();
            request = null;
        }

        if (player != null) {

            switch (player.playerState) {
                case AudioPlayer.STATE_LOADING:
                    if (player.item != null) {
                        player.item.playState = AudioPlayer.STATE_COMPLETED;
                        notifyListener(player.item, 0, 15);
                        player.requestedState = AudioPlayer.STATE_IDLE;
                    }
                    break;

                case AudioPlayer.STATE_PREPARED:
                case AudioPlayer.STATE_PLAYING:
                case AudioPlayer.STATE_PAUSED:
                case AudioPlayer.STATE_COMPLETED:
                case AudioPlayer.STATE_PROGRESS:
                case AudioPlayer.STATE_CANCEL_PENDING:
                    player.release(true);
                    player = null;
                    break;
            }
        }

        for (Iterator<PlayItem> iterator = playQueue.iterator(); iterator
                .hasNext();) {
            PlayItem comItem = iterator.next();
            comItem.playState = AudioPlayer.STATE_COMPLETED;
            notifyListener(comItem, 0, 100);
        }

        playQueue.clear();
    }

    /**
     * Passes the item's progress and duration to the listener.
     */
    final void notifyListener(PlayItem item, int duration, int code) {
        // code, the event that reports, reaches the listener as its extra argument.
        if (listener != null && item != null)
            listener.onPlayEvent(item, item.progress, item.duration, code);
    }

    /**
     * initialized is false on a new instance, so init() runs once, because getInstance constructs
     * only one instance.
     */
    private PoemPlayController(Context context) {
        checkMainThread("constructor");

        this.context = context;

        if (!initialized) {
            init();
        }
    }

    private void init() {
        // perform init in main thread
        checkMainThread("init");

        initialized = true;
    }

    private void checkMainThread(String method) {
        // The check runs only when DebugUtils.isDebuggable() returns true; otherwise calls from
        // other threads pass without a check.
        if (DebugUtils.isDebuggable() && !isOnMainThread()) {
            DebugUtils.throwIfDebuggableWithMessage(TAG + ":" + method
                    + " method *MUST* be called on main thread");
        }
    }

    private boolean isOnMainThread() {
        // The main Looper's thread is the Android UI thread.
        return Thread.currentThread().equals(
                Looper.getMainLooper().getThread());
    }

    /**
     * A remote item first drops any earlier HEAD request. If the device is offline, the item is
     * reported ERROR and removed from the queue.
     */
    private void startPlayPoem(PlayItem item) {
        checkMainThread("startPlayPoem");

        if (item == null)
            return;

        // If in local file, directly play.
        if (isLocalPath(item.url)) {
            startPlayback(item);
            return;
        }

            if (request != null) {
                request.cancel();
                request = null;
            }

            if (!NetworkStateChecker.isNetworkConnected(context)) {

                if (!TextUtils.isEmpty(item.url)) {
                    item.playState = AudioPlayer.STATE_ERROR;
                    notifyListener(item, 0, 16);
                }

                // Stores the line number at which this Throwable was created as a marker on the
                // item.
                item.errorLine = new Throwable().getStackTrace()[0].getLineNumber();
                // removePoem also stops or releases the current player, whichever item it belongs
                // to.
                removePoem(item);
                return;
            }

            // First check if url is available.
            boolean requestOk = true;
            // A ready player is released before the check. A preparing one suppresses the request,
            // leaving the item queued for a later onStateChanged to retry.
            if (player != null) {
                if (player.isReady()) {
                    player.release(true);
                    player = null;
                } else if (player.isPreparing()) {
                    requestOk = false;
                }
            }

            if (requestOk) {
                request = new HttpHeadRequest(item.url,
                        new PoemResponseListener(this, item),
                        new PoemErrorListener(this, item));
                // With caching off, each check reaches the network rather than the Volley cache.
                request.setShouldCache(false);
                RequestQueueManager.getQueue(context).add(request);
                item.playState = AudioPlayer.STATE_LOADING;
                notifyListener(item, 0, 19);
            }
    }

    /**
     * Any url that does not start with "http" counts as local, so both http and https urls take
     * the HEAD path.
     */
    private boolean isLocalPath(String url) {
        return !url.startsWith("http");
    }

    /**
     * Called from the HEAD response, or directly for local paths. An item that is not the head was
     * overtaken by a newer enqueue, so it is reported COMPLETED, the head is started instead, and
     * the stale item is removed afterwards.
     */
    final void startPlayback(PlayItem item) {
        if (player != null && player.isReady()) {
            player.release(true);
            player = null;
        }

        // An empty queue means the item was removed while its check was in flight, and nothing is
        // played.
        if (playQueue == null || playQueue.size() == 0) {
            DebugUtils.throwIfDebuggable();
            return;
        }

        if (item.equals(playQueue.get(0))) {
            player = new AudioPlayer(context);
            // The controller becomes this player's listener, so every player event comes back
            // through onStateChanged.
            player.setListener(this);
            item.playState = AudioPlayer.STATE_LOADING;
            player.load(item);
        } else {
            item.playState = AudioPlayer.STATE_COMPLETED;
            notifyListener(item, 0, 100);
            startPlayPoem(playQueue.get(0));
            playQueue.remove(item);
        }
    }

    /**
     * Receives every AudioPlayer event. The null check is on the field, not on the sender, so an
     * event from an older AudioPlayer still passes while a newer one is set.
     */
    @Override
    public void onStateChanged(PlayItem item, int duration) {

        if (item == null || player == null) {
            return;
        }

        // With nothing queued, the item is closed out and the player destroyed without a further
        // report from it.
        if (playQueue == null || playQueue.size() == 0) {
            item.playState = AudioPlayer.STATE_COMPLETED;
            notifyListener(item, duration, 22);
            if (player != null) {
                player.destroy();
                player = null;
            }
            return;
        }

        // An event for an item that is not the head means a newer item is waiting, often because
        // enqueue deferred its start. This is where that start happens, and startPlayPoem releases
        // the old player if it is ready.
        if (!playQueue.get(0).equals(item)) {

            item.playState = AudioPlayer.STATE_COMPLETED;
            notifyListener(item, duration, 21);

            startPlayPoem(playQueue.get(0));
            return;
        }

        // Ongoing states are passed on unchanged with code 20.
        if (item.playState == AudioPlayer.STATE_ERROR
                || item.playState == AudioPlayer.STATE_LOADING
                || item.playState == AudioPlayer.STATE_PLAYING
                || item.playState == AudioPlayer.STATE_PROGRESS
                || item.playState == AudioPlayer.STATE_PAUSED) {

            notifyListener(item, duration, 20);

        } else if (item.playState == AudioPlayer.STATE_COMPLETED) {

            // Completion, whether natural or from a release, ends this item: the player is
            // destroyed and the head removed, so the queue shrinks by one without starting the
            // next entry.
            notifyListener(item, duration, 26);

            if (player != null) {
                player.destroy();
                player = null;
            }

            playQueue.remove(item);

        } else if (item.playState == AudioPlayer.STATE_PREPARED) {
            // A prepared item starts at once, and AudioPlayer.start then reports PLAYING back into
            // this method.
            if (player != null){
                player.start();
            }

        } else if (item.playState != AudioPlayer.STATE_INITIALIZED) {
            // error
            DebugUtils.throwIfDebuggableWithCode(item.playState);
        }

    }
}
