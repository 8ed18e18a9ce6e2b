/*
 * Decides whether the voice package can be used, and plays syllable clips stored as blobs in the
 * voice database. isVoiceEnabled checks both the package file and the database. When either is
 * missing or the database is empty, it shows a toast or a download dialog, depending on the
 * download and network state. playVoice copies the keys and posts one job to a single background
 * HandlerThread, so clips from successive calls play one after another. Each clip is written to a
 * temp file and given to MediaPlayer by file descriptor, and the thread sleeps for the clip's
 * length before the next.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.voice.VoiceDatabase;
import com.kk.kkyuwen.db.voice.VoiceTable;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读音：语音包（voice）的检查和字音的播放
 */
public class DictationUtil {

    static final String VOICE_PACKAGE = "voice";

    /** 读音依次在这一个线程上播放 */
    private static Handler player;

    /**
     * 语音包在且可用时返回 true；否则提示下载（或更新）语音包，返回 false。
     */
    public static boolean isVoiceEnabled(Context context) {
        VoiceDatabase db = VoiceDatabase.getInstance();
        // Present needs both the downloaded file and an existing database. An empty database still
        // counts as present, so the dialog then offers an update instead of a first download.
        boolean present = DownloadHelper.isDictFilePresent(VOICE_PACKAGE) && db.isDbExists();
        if (present && !db.isDbEmpty()) {
            return true;
        }
        // A download already running is reported before the network check, so a second download is
        // never offered while one is in progress.
        if (DownloadHelper.isDownloading(VOICE_PACKAGE)) {
            Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
        } else if (!NetworkStateChecker.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        } else {
            final Context ctx = context;
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage(present ? R.string.wifi_upgrade_voice : R.string.wifi_download_voice);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the download with the context captured when the dialog was built,
                    // then tells the user it has begun.
                    DownloadHelper.download(ctx, VOICE_PACKAGE, false);
                    Toast.makeText(ctx, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return false;
    }

    /** 播放一个音节（voice.db 里的键） */
    public static void playVoice(String key) {
        List<String> keys = new ArrayList<String>(1);
        keys.add(key);
        playVoice(keys);
    }

    /** 依次播放几个音节 */
    public static void playVoice(List<String> keys) {
        // The keys are copied so later changes to the caller's list cannot reach the job running
        // on the player thread.
        final List<String> list = new ArrayList<String>(keys);
        if (player == null) {
            // The thread is made on first use and kept for the rest of the process. Its looper
            // runs posted jobs in the order they arrive.
            HandlerThread thread = new HandlerThread("voice");
            thread.start();
            player = new Handler(thread.getLooper());
        }
        player.post(new Runnable() {
            @Override
            public void run() {
                for (String key : list) {
                    playClip(key);
                }
            }
        });
    }

    private static void playClip(String key) {
        VoiceTable.VoiceRecord record = VoiceDatabase.getInstance().queryWord(key, VoiceTable.FLAG_DATA);
        // A key without data plays nothing. Debuggable builds throw here instead, on the player
        // thread.
        if (record.recordData == null) {
            DebugUtils.throwIfDebuggableWithMessage(key + " has no voice");
            return;
        }
        File file = null;
        FileInputStream in = null;
        MediaPlayer mp = new MediaPlayer();
        try {
            // The blob is written to a temp file in the default temp directory so that MediaPlayer
            // can read it through a file descriptor.
            file = File.createTempFile("voice", ".clip");
            FileOutputStream out = new FileOutputStream(file);
            out.write(record.recordData);
            out.close();
            in = new FileInputStream(file);
            mp.setDataSource(in.getFD());
            mp.prepare();
            // Once setDataSource has returned, MediaPlayer holds its own copy of the descriptor,
            // so the stream can close before playback starts.
            in.close();
            // After start, the thread sleeps for getDuration. A duration of -1 is clamped to 0, so
            // the next key does not start before this one ends.
            mp.start();
            // 等这一音节放完再放下一个
            Thread.sleep(Math.max(mp.getDuration(), 0));
        } catch (Exception e) {
            // A new Throwable is made only to take this frame's file name and line as the report's
            // location. The exception text becomes the message.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
            // The native player is released after every clip, whether it worked or failed, and the
            // temp file is deleted as well.
            mp.release();
            AppUtils.closeQuietly(in);
            if (file != null) {
                file.delete();
            }
        }
    }
}
