/*
 * downloadVoice queues a lesson on a single-thread executor, so lessons download one after another
 * in request order. waiting holds the queued ids and downloadingId the current one, both guarded
 * by the class lock. Each stage sends a broadcast whose action ends in _waiting, _start, _step or
 * _finished and carries the lesson id. Audio goes through DownloadHelper.fetch into a .part file,
 * which is renamed to the final name after the fetch. Deletes run on their own thread and reuse
 * DownloadHelper's delete actions.
 */
package com.kk.kkyuwen.download;

import android.content.Context;
import android.content.Intent;

import com.kk.kkyuwen.util.Digest;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The lessons' reading audio, one file per lesson at <root>/voice/<bookId>_<kewenId>, fetched one
 * at a time from the voice server. isTaskQueued and downloadFile are the delete side: a delete
 * running for the lesson, and deleting its file.
 */
public class VoiceResourceManager {

    static final String AUDIO_URL = "http://voice-cdn.example/kewen/audio/";

    /**
     * One thread, so only one audio file transfers at a time.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Keeps queued ids in insertion order. Ids are keyed by kewenId alone; bookId is not part of
     * the key.
     */
    private static final Set<Integer> waiting = new LinkedHashSet<Integer>();
    private static final Set<Integer> deleting = new HashSet<Integer>();
    /**
     * A value of 0 means no download is running.
     */
    private static int downloadingId;

    public void downloadVoice(Context context, final int bookId, final int kewenId) {
        final Context appContext = context.getApplicationContext();
        synchronized (VoiceResourceManager.class) {
            // A lesson already queued or downloading is not queued again, and no waiting broadcast
            // is sent for it.
            if (waiting.contains(kewenId) || downloadingId == kewenId) {
                return;
            }
            waiting.add(kewenId);
        }
        DownloadHelper.send(appContext, intent("waiting", kewenId));
        worker.execute(new Runnable() {
            @Override
            public void run() {
                fetchVoice(appContext, bookId, kewenId);
            }
        });
    }

    private static void fetchVoice(final Context context, int bookId, final int kewenId) {
        synchronized (VoiceResourceManager.class) {
            waiting.remove(kewenId);
            downloadingId = kewenId;
        }
        DownloadHelper.send(context, intent("start", kewenId));
        File file = voiceFile(bookId, kewenId);
        File part = new File(file.getPath() + ".part");
        boolean result = false;
        try {
            // Any earlier part is deleted, so each voice download starts from zero rather than
            // resuming.
            part.delete();
            DownloadHelper.fetch(AUDIO_URL + bookId + "/" + kewenId + ".mp3", part,
                    new DownloadHelper.Progress() {
                        @Override
                        public boolean onStep(int percent) {
                            if (percent >= 0) {
                                Intent step = intent("step", kewenId);
                                step.putExtra("param_download_voice_step", percent);
                                DownloadHelper.send(context, step);
                            }
                            // Always returns true, so a voice download runs to the end once it has
                            // started.
                            return true;
                        }
                    });
            // The old file is removed first, because File.renameTo does not replace an existing
            // target on every platform.
            file.delete();
            result = part.renameTo(file);
        } catch (Exception e) {
            // After any failure the part is removed, and the finished broadcast reports false.
            part.delete();
        }
        synchronized (VoiceResourceManager.class) {
            // Cleared before the finished broadcast, so isDownloading is already false when
            // receivers see it.
            downloadingId = 0;
        }
        Intent finished = intent("finished", kewenId);
        finished.putExtra("param_download_voice_result", result);
        DownloadHelper.send(context, finished);
    }

    private static Intent intent(String what, int kewenId) {
        // For example, "finished" gives the action broadcast_download_voice_finished under the
        // app's prefix.
        Intent intent = new Intent("com.kk.kkyuwen.action.broadcast_download_voice_" + what);
        intent.putExtra("param_download_voice_kewen_id", kewenId);
        return intent;
    }

    static File voiceFile(int bookId, int kewenId) {
        return new File(UserManager.getCacheDir() + "voice/" + bookId + "_" + kewenId);
    }

    public static synchronized boolean isInDownloadList(int kewenId) {
        return waiting.contains(kewenId);
    }

    public static synchronized boolean isDownloading(int kewenId) {
        return downloadingId == kewenId;
    }

    /** A delete of the lesson's audio is running. */
    public static synchronized boolean isTaskQueued(int bookId, int kewenId) {
        // Only kewenId is checked; bookId is not used.
        return deleting.contains(kewenId);
    }

    /** Deletes the lesson's audio file; the delete broadcasts carry the lesson id as text. */
    public static void downloadFile(Context context, final int bookId, final int kewenId) {
        final Context appContext = context.getApplicationContext();
        synchronized (VoiceResourceManager.class) {
            // There is no duplicate check: a second call adds the same id again, and the first
            // thread to finish removes it.
            deleting.add(kewenId);
        }
        Intent start = new Intent(DownloadHelper.ACTION_DELETE_START);
        start.putExtra("param_delete_param", String.valueOf(kewenId));
        DownloadHelper.send(appContext, start);
        new Thread() {
            @Override
            public void run() {
                File file = voiceFile(bookId, kewenId);
                // A missing file counts as deleted.
                boolean result = !file.exists() || file.delete();
                synchronized (VoiceResourceManager.class) {
                    deleting.remove(kewenId);
                }
                Intent finished = new Intent(DownloadHelper.ACTION_DELETE_FINISHED);
                finished.putExtra("param_delete_param", String.valueOf(kewenId));
                finished.putExtra("param_delete_result", result);
                DownloadHelper.send(appContext, finished);
            }
        }.start();
    }

    public static boolean isFileCached(int bookId, int kewenId) {
        return voiceFile(bookId, kewenId).exists();
    }

    /** extra is the server's SHA-1 of the file; a changed file needs an upgrade. */
    public static boolean isFileOutdated(int bookId, int kewenId, String extra) {
        // Without a server hash the file is never reported as outdated.
        if (extra == null) {
            return false;
        }
        String sha1 = Digest.fileSha1(voiceFile(bookId, kewenId).getPath());
        return !extra.equalsIgnoreCase(sha1);
    }
}
