/*
 * Fills and drives the lesson body of the lesson screen. setKewen clears what the previous lesson
 * left, builds one TermTextView per line through splitLines, plainLine and addLine, and starts a
 * background note check. ZhengwenHandler receives that check's outcome on the main thread, fetches
 * the lesson note from the package database or the server, and passes it to showTitleNote. Lesson
 * audio goes through the shared PoemPlayController, either from a voice URL or from a file written
 * out of the book database on a worker thread. Reading aloud is driven by recorder and
 * recordFinishing, with handler message 1003 ticking the clock and 1002 resetting the controls.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.db.book.NoteDao;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.media.Mp3Recorder;
import com.kk.kkyuwen.media.PoemPlayController;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.NoteInfoRequest;
import com.kk.kkyuwen.provider.LocalRecordTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.NoteTextParser;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.UserManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of one lesson on the lesson screen: the name (a note term when the lesson has a note),
 * the number, then one TermTextView per line with the write-list words coloured and the
 * "[term](id)" note markers turned into note terms; the lesson audio with its play button; reading
 * aloud (record, pause, resume, finish, then upload and share); the scroll position kept per lesson.
 */
public class KewenZhengwenView extends FrameLayout implements PoemPlayController.PlayEventListener,
        View.OnClickListener {
    static final String TAG = "KewenZhengwenView";

    Context context;
    Kewen kewen;
    TermTextView titleView;
    /** kewenId -> name, for names whose click shows the lesson's own note. */
    SparseArray<String> kewenNames = new SparseArray<String>();
    /** noteId -> note term of the body. */
    SparseArray<TextTermInfo> termInfos = new SparseArray<TextTermInfo>();
    Handler handler;
    View pauseRecordButton;
    ScrollView scrollView;
    ShareHelper shareUtil;
    /**
     * finishRecord sets this flag and posts ClearFlagRunnable one second later. While it is true,
     * record and replay clicks are ignored, so a second tap cannot finish the same take twice.
     */
    boolean recordFinishing;

    private LinearLayout lineContainer;
    private TextView numberView;
    private View playButton;
    private Typeface typeface;
    private HanziSimpleDialog wordLookup;
    private NoteTermClickListener termListener;
    private String bookName;
    /**
     * The item last enqueued for this lesson; onPlayEvent ignores events for any other item.
     */
    private AudioPlayer.PlayItem playItem;
    private Button recordButton;
    private View replayRecordButton;
    private TextView recordTimeText;
    private Mp3Recorder recorder;
    /**
     * The take in progress or just finished. removeLocalRecord deletes its file and its row.
     */
    private LocalRecordInfo recordInfo;
    /**
     * Seconds counted by tickRecord, which become the record's duration in finishRecord.
     */
    private int recordSeconds;

    public KewenZhengwenView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kewen_text_zhengwen, this);
        scrollView = (ScrollView) findViewById(R.id.kewen_zhengwen_scrollview);
        lineContainer = (LinearLayout) findViewById(R.id.kewen_zhengwen_line);
        titleView = (TermTextView) findViewById(R.id.kewen_zhengwen_kewen_name);
        numberView = (TextView) findViewById(R.id.kewen_zhengwen_kewen_number);
        playButton = findViewById(R.id.kewen_zhengwen_play_btn);
        playButton.setOnClickListener(this);
        recordButton = (Button) findViewById(R.id.kewen_zhengwen_record_btn);
        recordButton.setOnClickListener(this);
        pauseRecordButton = findViewById(R.id.kewen_zhengwen_record_pause_btn);
        pauseRecordButton.setOnClickListener(this);
        replayRecordButton = findViewById(R.id.kewen_zhengwen_record_replay_btn);
        replayRecordButton.setOnClickListener(this);
        recordTimeText = (TextView) findViewById(R.id.kewen_zhengwen_record_time);
        typeface = FontUtils.getTypeface(context, FontUtils.TYPE_HANZI);
        titleView.setTypeface(typeface);
        numberView.setTypeface(typeface);
        termListener = new NoteTermClickListener(this);
        titleView.setOnTermSelectedListener(termListener);
        scrollView.setOnTouchListener(new ScrollSavingTouchListener(this));
        // The cast requires an Activity context; any other context fails here with
        // ClassCastException.
        shareUtil = new ShareHelper((android.app.Activity) context);
        // Runs on the main looper and serves both the recording messages and the note check.
        handler = new ZhengwenHandler(this);
    }

    /**
     * Shows a lesson whose text is filled (from the package or the server); bookName is the
     * lesson's book package ("book" + code), which the note check looks for.
     */
    public void setKewen(Kewen kewen, String bookName) {
        this.kewen = kewen;
        this.bookName = bookName;
        // Terms and lesson names from the previous lesson are cleared before the new body is
        // parsed.
        termInfos.clear();
        kewenNames.clear();
        // Removes children from the end down to index 2, so the container's first two children
        // stay and the new lines are appended after them.
        for (int i = lineContainer.getChildCount() - 1; i > 1; i--) {
            lineContainer.removeViewAt(i);
        }
        // The name starts as plain text; showTitleNote replaces it with a note term if a note
        // turns up.
        titleView.setSpannableText(kewen.mKewenName == null ? "" : kewen.mKewenName, null, null);
        if (TextUtils.isEmpty(kewen.mKewenNumber)) {
            numberView.setVisibility(View.GONE);
        } else {
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(kewen.mKewenNumber);
        }
        // Dictation words without duplicates, in first-seen order; every line colours these.
        List<String> words = new ArrayList<String>();
        if (kewen.mKewenListWrites != null) {
            for (Dictation write : kewen.mKewenListWrites) {
                if (!words.contains(write.mWordInfo.mWord)) {
                    words.add(write.mWordInfo.mWord);
                }
            }
        }
        Resources res = context.getResources();
        for (String line : splitLines(kewen)) {
            addLine(line, words, res);
        }
        // Shown when the lesson has packaged audio or a voice URL, the two sources startAudio
        // tries.
        playButton.setVisibility(kewen.mIsVoice || !TextUtils.isEmpty(kewen.mVoiceUrl) ? View.VISIBLE : View.GONE);
        // The lesson's own note makes the name a note term: from the package if it is there.
        new NoteCheckThread(this, bookName).start();
        // Shown only once the saved offset is set (ScrollRestoreRunnable).
        Integer saved = UserManager.sectionMap.get(kewen.mKewenId);
        // sectionMap is keyed by lesson id. With no entry, the restore offset is 0.
        scrollView.getChildAt(0).setVisibility(View.INVISIBLE);
        scrollView.post(new ScrollRestoreRunnable(this, saved == null ? 0 : saved));
    }

    /** Lines of the body: the "v" of each verse for typography 5, else the text's lines. */
    static List<String> splitLines(Kewen kewen) {
        List<String> lines = new ArrayList<String>();
        String text = kewen.mKewenText == null ? "" : kewen.mKewenText;
        // Typography 5 stores a JSON array with one object per verse. A missing "v" gives an empty
        // line.
        if (kewen.mTypography == 5) {
            try {
                JSONArray arr = new JSONArray(text);
                for (int i = 0; i < arr.length(); i++) {
                    lines.add(arr.getJSONObject(i).optString("v"));
                }
                return lines;
            } catch (JSONException e) {
                Analytics.onErrorReport(TAG, e.toString());
            }
        }
        // Splits on LF or CRLF and drops whitespace-only lines: "a\r\n\r\nb" gives ["a", "b"].
        for (String line : text.split("\r?\n")) {
            if (line.trim().length() > 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** A body line as it reads: no title or author mark, the note markers replaced (their notes go to terms). */
    static String plainLine(String line, SparseArray<TextTermInfo> terms) {
        // Only one leading & or @ is removed, and the line is trimmed afterwards.
        if (line.startsWith("&") || line.startsWith("@")) {
            line = line.substring(1).trim();
        }
        String replaced;
        // Markers are replaced again until a pass changes nothing. A pass that returns empty ends
        // the loop and keeps the line from the pass before.
        while (!TextUtils.isEmpty(replaced = NoteTextParser.replaceNoteMarkers(line, terms))
                && !replaced.equals(line)) {
            line = replaced;
        }
        return line;
    }

    private void addLine(String line, List<String> words, Resources res) {
        // Read before plainLine, which strips the &.
        boolean author = line.startsWith("&");
        SparseArray<TextTermInfo> lineTerms = new SparseArray<TextTermInfo>();
        line = plainLine(line, lineTerms);
        List<TextTermInfo> terms = new ArrayList<TextTermInfo>();
        for (int i = 0; i < lineTerms.size(); i++) {
            terms.add(lineTerms.valueAt(i));
            // Each term goes both to this line's view and into termInfos under its note id.
            termInfos.put(lineTerms.keyAt(i), lineTerms.valueAt(i));
        }
        TermTextView tv = new TermTextView(context);
        tv.setSpannableText(line, words, terms);
        tv.setOnTermSelectedListener(termListener);
        tv.setTextColor(res.getColor(R.color.text_gray_333333));
        // Author lines get the author size, no top margin and centring. Other lines get the body
        // size, a top margin and start alignment.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(author
                ? R.dimen.kewen_text_content_author_text_size : R.dimen.kewen_text_content_text_size));
        // Extra spacing from the dimension plus a 1.2 multiplier.
        tv.setLineSpacing(res.getDimension(R.dimen.kewen_text_zhengwen_hangjianju), 1.2f);
        tv.setTypeface(typeface);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int margin = res.getDimensionPixelSize(R.dimen.kewen_text_name_margin_top);
        params.setMargins(0, author ? 0 : margin, 0, 0);
        params.gravity = author ? Gravity.CENTER : Gravity.START;
        tv.setLayoutParams(params);
        lineContainer.addView(tv);
    }

    /** A character's entry, in the word popup. */
    void showWordDetail(View v, String text, int x, int y) {
        // One popup is created on first use and reused for every word.
        if (wordLookup == null) {
            wordLookup = new HanziSimpleDialog(context);
        }
        Word word = new Word(text);
        word.setKewenUnitBookInfo(kewen);
        wordLookup.show(word);
        Analytics.onEvent(context, "text_content_click");
    }

    /** The lesson's own note (ctype 1). */
    void showKewenNote() {
        CiyuNoteDialog dialog = new CiyuNoteDialog(context);
        // Note id 0 with the lesson id, the same pair that the 502 server request sends with ctype
        // 1.
        dialog.setMode(1);
        dialog.bindNote(kewen.mKewenName, kewen.mKewenId, 0);
        dialog.showDialog();
    }

    /** Sets the name as the lesson-note term, as NoteInfoResponseListener does for the server's. */
    void showTitleNote(NoteDao.NoteRow note) {
        // A note for a lesson no longer shown, or one without content, leaves the name plain.
        if (note != null && note.kewenId == kewen.mKewenId && !TextUtils.isEmpty(note.content)) {
            ArrayList<TextTermInfo> list = new ArrayList<TextTermInfo>(1);
            TextTermInfo info = new TextTermInfo();
            info.text = kewen.mKewenName;
            info.startOffset = 0;
            // One term spans the whole name, from offset 0 to its length, with textType 2.
            info.endOffset = info.text.length();
            info.textType = 2;
            list.add(info);
            titleView.setSpannableText(info.text, null, list);
            kewenNames.put(kewen.mKewenId, info.text);
        }
    }

    // ---- reading aloud: record, pause, resume, finish; the recording goes to VoiceUploader ----

    private void startRecord() {
        // Takes are named <lesson id>_<start millis>.mp3 in the record folder of the cache
        // directory; mkdirs leaves an existing folder as is.
        File dir = new File(UserManager.getCacheDir(), "record");
        dir.mkdirs();
        recordInfo = new LocalRecordInfo();
        recordInfo.mKewenId = kewen.mKewenId;
        recordInfo.rename = kewen.mKewenName;
        recordInfo.recordTime = String.valueOf(System.currentTimeMillis());
        recordInfo.localFile = new File(dir, kewen.mKewenId + "_" + recordInfo.recordTime + ".mp3").getPath();
        recorder = new Mp3Recorder(recordInfo.localFile);
        recorder.setListener(new RecordStatusListener(this));
        // On failure recorder is cleared and the controls stay as they were, so the next click
        // tries a fresh start.
        if (!recorder.prepare()) {
            recorder = null;
            Toast.makeText(context, R.string.record_init_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Pauses any lesson audio before the recording starts.
        pause(false);
        recordSeconds = 0;
        recordTimeText.setText("00:00");
        recordButton.setText(R.string.kewen_record_finish);
        pauseRecordButton.setVisibility(View.VISIBLE);
        replayRecordButton.setVisibility(View.VISIBLE);
        // Recording starts only after the clock and the buttons have been reset.
        recorder.start();
        Analytics.onEvent(context, "kewen_record_click");
    }

    /** During a recording: throw it away and start over (ReplayClickListener), or go on. */
    private void askReplay() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.kewen_record_replay_confirm);
        dialog.setPositiveText(R.string.kewen_record_again);
        dialog.setNegativeText(R.string.record_continue);
        dialog.setPositiveListener(new ReplayClickListener(this, dialog));
        dialog.setNegativeListener(new DialogCloseClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Stops the recording, keeps it as a local record and asks: upload and share it, or close
     * (DismissReplayClickListener: the take stays in the local records). Either way the controls
     * are reset, so the dialog can't be left by Back.
     */
    private void finishRecord() {
        // Cancels any pending tick so the clock stops at the recorded length.
        stopRecorder();
        handler.removeMessages(1003);
        recordFinishing = true;
        handler.postDelayed(new ClearFlagRunnable(this), 1000);
        recordInfo.recordDuration = recordSeconds;
        // Only a positive id counts as saved, and removeLocalRecord checks isSavedDB before
        // deleting the row.
        recordInfo.mId = LocalRecordTable.insertAndGetId(context, recordInfo);
        recordInfo.isSavedDB = recordInfo.mId > 0;
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.kewen_record_done);
        dialog.setPositiveText(R.string.kewen_record_upload);
        dialog.setNegativeText(R.string.kewen_close);
        final DismissReplayClickListener close = new DismissReplayClickListener(this, dialog);
        // Upload shows the uploader with this record, then runs the same close handling as the
        // negative button.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceUploader uploader = new VoiceUploader(context);
                uploader.setRecordInfo(recordInfo);
                uploader.setShareListener(new ShareListener(KewenZhengwenView.this));
                uploader.show();
                close.onClick(v);
            }
        });
        dialog.setNegativeListener(close);
        dialog.setCancelable(false);
        dialog.show();
    }

    void stopRecorder() {
        // Only a recorder that is recording or paused is stopped; one in any other state is left
        // as is.
        if (recorder != null && (recorder.getState() == Mp3Recorder.STATE_RECORDING
                || recorder.getState() == Mp3Recorder.STATE_PAUSED)) {
            recorder.stop();
        }
    }

    void removeLocalRecord() {
        if (recordInfo != null) {
            // The row is deleted only if the insert succeeded, while the file is always deleted.
            if (recordInfo.isSavedDB) {
                LocalRecordTable.deleteById(context, recordInfo.mId);
            }
            new File(recordInfo.localFile).delete();
            recordInfo = null;
        }
    }

    /** Back to no recording (1002). */
    void resetRecord() {
        // Cancelling pending ticks and clearing recorder returns the buttons to the no-recording
        // state, so the next record click starts a new take.
        handler.removeMessages(1003);
        recorder = null;
        recordButton.setText(R.string.kewen_record);
        pauseRecordButton.setVisibility(View.GONE);
        replayRecordButton.setVisibility(View.GONE);
        recordTimeText.setText("");
    }

    /** One second more of recording (1003); the next tick while it still records. */
    void tickRecord() {
        recordSeconds++;
        // Minutes and seconds, two digits each: 75 seconds shows 01:15.
        recordTimeText.setText(String.format("%02d:%02d", recordSeconds / 60, recordSeconds % 60));
        // The next tick is scheduled only while recording, so a paused or stopped recorder stops
        // the clock.
        if (recorder != null && recorder.getState() == Mp3Recorder.STATE_RECORDING) {
            handler.sendEmptyMessageDelayed(1003, 1000);
        }
    }

    // ---- audio ----

    public boolean isPlaying() {
        // The controller is shared across the app, so its playing state counts only once this view
        // has enqueued an item.
        return playItem != null && PoemPlayController.getInstance(context.getApplicationContext()).isPlaying();
    }

    /** pause(false) pauses; pause(true) plays on (or starts) the lesson audio. */
    public void pause(boolean play) {
        PoemPlayController controller = PoemPlayController.getInstance(context.getApplicationContext());
        // Pausing acts only on an item that exists.
        if (!play) {
            if (playItem != null) {
                controller.pausePoem(playItem);
            }
        } else if (playItem != null && playItem.playState == AudioPlayer.STATE_PAUSED) {
            // This view becomes the controller's listener again before resuming its paused item.
            controller.setListener(this);
            controller.resumePoem(playItem);
        } else {
            // With no item, or one that is not paused, the audio starts anew.
            startAudio();
        }
    }

    @Override
    public void onClick(View v) {
        if (kewen == null) {
            return; // a page whose lesson was declined (or never came) stays empty
        }
        // The record button starts a take when idle, finishes it while one runs, and does nothing
        // while a finish is under way.
        if (v == recordButton) {
            if (recorder == null) {
                startRecord();
            } else if (!recordFinishing) {
                finishRecord();
            }
        } else if (v == replayRecordButton && recorder != null && !recordFinishing) {
            askReplay();
        } else if (v == pauseRecordButton && recorder != null) {
            if (recorder.getState() == Mp3Recorder.STATE_RECORDING) {
                recorder.pause();
            } else if (recorder.getState() == Mp3Recorder.STATE_PAUSED) {
                recorder.resume();
            }
        } else if (v == playButton) {
            boolean playing = isPlaying();
            Analytics.onEvent(context, playing ? "text_readpause_click" : "text_read_click");
            // Toggles based on the shared playing state read just above.
            pause(!playing);
        }
    }

    /** The server's voice URL, else the package's audio rows (or text.voice) written to a file. */
    private void startAudio() {
        // A voice URL takes precedence over the package audio.
        if (!TextUtils.isEmpty(kewen.mVoiceUrl)) {
            if (NetworkStateChecker.isMobile(context) && !SettingDao.isMobileAloud(context)) {
                // On mobile data, ask first (MovieModeClickListener allows it and plays).
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(R.string.setting_mobile_aloud_text);
                dialog.setPositiveListener(new MovieModeClickListener(this, dialog));
                dialog.setNegativeListener(new CloseClickListener(this, dialog));
                dialog.show();
                return;
            }
            play(kewen.mVoiceUrl);
            return;
        }
        // The lesson is captured because setKewen may change kewen while the worker runs.
        final Kewen k = kewen;
        new Thread() {
            @Override
            public void run() {
                // A file written earlier for this lesson is reused as is.
                final File file = new File(context.getCacheDir(), "kewen_" + k.mKewenId + ".mp3");
                boolean ok = file.exists();
                if (!ok) {
                    BookDatabase db = BookDatabase.forName(bookName);
                    // Audio rows come first. The voice column of the lesson record is the fallback
                    // when there are none.
                    List<byte[]> audios = db.getAudioResult(k.mKewenId, -1L).audios;
                    if (audios.isEmpty()) {
                        byte[] voice = db.getKewenRecord(k.mKewenId, KewenTextQuery.FLAG_ID | KewenTextQuery.FLAG_VOICE).voice;
                        if (voice != null) {
                            audios.add(voice);
                        }
                    }
                    // All parts are joined into the one file in list order.
                    ok = !audios.isEmpty() && write(file, audios);
                }
                final boolean found = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A result for a lesson no longer shown is dropped without playing, but
                        // the missing-audio toast shows either way.
                        if (found && k == kewen) {
                            play(file.getPath());
                        } else if (!found) {
                            Toast.makeText(context, R.string.kewen_no_audio, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean write(File file, List<byte[]> parts) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            for (byte[] part : parts) {
                out.write(part);
            }
            // Closed here on success; the catch closes the stream quietly.
            out.close();
            return true;
        } catch (IOException e) {
            AppUtils.closeQuietly(out);
            // The partial file is deleted so that the existence check in startAudio does not reuse
            // it.
            file.delete();
            return false;
        }
    }

    private void play(String url) {
        PoemPlayController controller = PoemPlayController.getInstance(context.getApplicationContext());
        controller.setListener(this);
        // Each play creates a new item tagged with the lesson id, and onPlayEvent follows only
        // that item.
        playItem = new AudioPlayer.PlayItem(url, kewen.mKewenId, TAG);
        controller.enqueue(playItem);
    }

    @Override
    public void onPlayEvent(AudioPlayer.PlayItem item, int progress, int duration, int extra) {
        // The controller is shared, so events for other items are ignored.
        if (item != playItem) {
            return;
        }
        // Loading counts as playing, so the button shows pause from the first tap.
        boolean playing = item.playState == AudioPlayer.STATE_PLAYING
                || item.playState == AudioPlayer.STATE_PROGRESS || item.playState == AudioPlayer.STATE_LOADING;
        playButton.setBackgroundResource(playing ? R.drawable.play_pause_button_selector
                : R.drawable.play_start_button_selector);
        if (context instanceof KewenInfoActivity) {
            ((KewenInfoActivity) context).onPlayingChanged(playing);
        }
        if (item.playState == AudioPlayer.STATE_ERROR) {
            Toast.makeText(context, R.string.kewen_no_audio, Toast.LENGTH_SHORT).show();
        }
    }

    /** Stops this lesson's audio and recording and closes its popups. */
    public void release() {
        // A take still in progress is thrown away: it is stopped, its row and file are removed,
        // and the controls are reset.
        if (recorder != null) {
            stopRecorder();
            removeLocalRecord();
            resetRecord();
        }
        if (playItem != null) {
            // The item is taken off the shared controller and dropped, and the activity is told
            // that nothing plays.
            PoemPlayController.getInstance(context.getApplicationContext()).removePoem(playItem);
            playItem = null;
            if (context instanceof KewenInfoActivity) {
                ((KewenInfoActivity) context).onPlayingChanged(false);
            }
        }
        if (wordLookup != null) {
            wordLookup.dismiss();
        }
    }

    /** 500 note check started, 501 the package is there (its note), 502 it is not (the server's). */
    private static class ZhengwenHandler extends Handler implements BookDataManager.DataCallback {
        final KewenZhengwenView owner;

        ZhengwenHandler(KewenZhengwenView owner) {
            // On the main looper, so messages sent from the note check thread run on the UI
            // thread.
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Read when the message is handled, so 501 and 502 act on the lesson shown at that
            // moment.
            Kewen kewen = owner.kewen;
            switch (msg.what) {
                case 1002:
                    owner.resetRecord();
                    break;
                case 1003:
                    owner.tickRecord();
                    break;
                case 501:
                    // Package note: the query passes the lesson id in its first two arguments, and
                    // onResult accepts a result only when its requestId equals the current lesson
                    // id.
                    DataManager.getInstance().queryWordDetail(kewen.mKewenId, kewen.mKewenId, NoteDao.FLAG_ALL, this);
                    break;
                case 502:
                    // Server note: the lesson id, note id 0 and ctype 1, which asks for the
                    // lesson's own note.
                    String url = ApiSigner.signedUrl(ApiSigner.KEWEN_COMMENT_PATH, ApiSigner.KEWEN_ID_PARAM,
                            kewen.mKewenId, ApiSigner.NOTE_ID_PARAM, 0, ApiSigner.CTYPE_PARAM, 1);
                    RequestQueueManager.getQueue(owner.context).add(new NoteInfoRequest(url,
                            new NoteInfoResponseListener(owner), new NoteInfoErrorListener(owner)));
                    break;
            }
        }

        @Override
        public void onResult(int requestId, Object result) {
            // Drops a result for a lesson that was replaced after the query was made.
            if (owner.kewen != null && requestId == owner.kewen.mKewenId) {
                owner.showTitleNote((NoteDao.NoteRow) result);
            }
        }
    }
}
