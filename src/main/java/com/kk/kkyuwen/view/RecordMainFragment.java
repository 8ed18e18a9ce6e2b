/*
 * Lists the lessons of one book and records the selected lesson as an MP3 file, then saves the
 * take locally and opens an upload sheet for it. A non-null recorder is the shared marker that a
 * take is in progress, and the ready click, pause, finish, back and text-tap paths all check it
 * first. RecordHandler runs the timing through message codes: 1004 ticks once a second while the
 * recorder reports recording, 1005 stops the ticks and animates back, and 1002 ends that
 * animation. When a lesson has no text yet, the ready click fetches it from the server, and 1001
 * repeats the click once it arrives. Layout changes are ValueAnimators whose updaters resize the
 * views' FrameLayout params.
 */
package com.kk.kkyuwen.view;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.media.BarGraphRenderer;
import com.kk.kkyuwen.media.Mp3Recorder;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.provider.LocalRecordTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The record tab: the current book's lessons above, the ready button below. Recording swaps the
 * ready line for the recording line (prompt, elapsed time, spectrum, cancel / pause / finish) and
 * shows the lesson text; finishing saves the take in local_record and opens the upload sheet.
 */
public class RecordMainFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "RecordMainFragment";

    /** true: the tab line hides, because the lesson text is full screen or a take is recording. */
    public interface RecordStateListener {
        void onRecordingStateChanged(boolean isRecording);
    }

    /** Takes shorter than this are not kept. */
    private static final int MIN_SECONDS = 1;

    /**
     * Created with the fragment, so it uses the looper of the thread that builds it; every message
     * code used here is handled in RecordHandler.
     */
    Handler handler = new RecordHandler(this);
    /**
     * May stay null; every call site checks it first.
     */
    RecordStateListener stateListener;

    KewenTextView kewenTextLine;
    View firstPromptLine;
    ListView kewenListView;
    List<Kewen> kewenList = new ArrayList<Kewen>();
    /**
     * Index into kewenList of the highlighted row; showSelected and the adapter both read it, so
     * it must stay below the list size.
     */
    int selectedIndex;
    /**
     * Copy of selectedIndex taken when the lesson text is requested, so the response selects the
     * row that was clicked.
     */
    int clickedPosition;
    int selectedKewenId;
    RecordListAdapter adapter;

    View readyButton;
    View timeLine;
    View recordingTimeLine;
    View readyLine;
    View recordingLine;
    /**
     * Widths and height captured in animateToRecordLayout before the animation starts changing the
     * views.
     */
    int timeLineWidth;
    int catalogWidth;
    int catalogHeight;
    TextView catalogText;
    TextView promptText;
    TextView recordTimeText;
    View cancelButton;
    View finishButton;
    TextView pauseButton;
    VisualizerView visualizerView;

    Kewen currentKewen;
    ShareHelper activityHelper;

    /**
     * Non-null exactly while a take exists: set in startRecorder after a successful prepare, and
     * cleared in stopRecorder.
     */
    Mp3Recorder recorder;
    /**
     * File of the current take; clearAfterUpload deletes whatever file this still names.
     */
    String recordPath;
    /**
     * Elapsed seconds of the take, raised only by the 1004 tick, so paused time is not counted.
     */
    int recordSeconds;
    private ConfirmDialog cancelDialog;

    public void setStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_record_main, container, false);
        kewenTextLine = (KewenTextView) root.findViewById(R.id.record_kewen_text_line);
        firstPromptLine = root.findViewById(R.id.record_first_prompt_line);
        kewenListView = (ListView) root.findViewById(R.id.record_kewen_list);
        readyButton = root.findViewById(R.id.record_ready_button);
        timeLine = root.findViewById(R.id.time_line);
        recordingTimeLine = root.findViewById(R.id.record_recording_time_line);
        readyLine = root.findViewById(R.id.record_ready_line);
        recordingLine = root.findViewById(R.id.record_recording_line);
        catalogText = (TextView) root.findViewById(R.id.record_catalog_text);
        promptText = (TextView) root.findViewById(R.id.record_prompt_text);
        recordTimeText = (TextView) root.findViewById(R.id.record_time_text);
        cancelButton = root.findViewById(R.id.record_cancel_button);
        finishButton = root.findViewById(R.id.record_finish_button);
        pauseButton = (TextView) root.findViewById(R.id.record_pause_button);
        visualizerView = (VisualizerView) root.findViewById(R.id.visualizer_view);

        Paint paint = new Paint();
        paint.setStrokeWidth(4f);
        paint.setColor(Color.rgb(71, 160, 229));
        // Draws the spectrum frames that RecordMainStatusListener passes to the visualizer during
        // recording.
        visualizerView.addRenderer(new BarGraphRenderer(4, paint));

        // The adapter reads kewenList directly, so changes to the list appear only after
        // notifyDataSetChanged.
        adapter = new RecordListAdapter(this);
        kewenListView.setAdapter(adapter);
        activityHelper = new ShareHelper(getActivity());

        readyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        catalogText.setOnClickListener(this);
        kewenTextLine.findViewById(R.id.kewen_text_zhengwen_line).setOnClickListener(this); // a tap beside the characters
        firstPromptLine.setOnClickListener(this);

        // Runs asynchronously; until KewenListCallback fills the list, the ready button only shows
        // the no-lesson toast.
        loadKewenList();
        return root;
    }

    /** The current book's lessons, with their text; KewenListCallback fills the list. */
    private void loadKewenList() {
        // The flags are OR-ed together to choose the fields filled for each lesson; the text is
        // among them, so onReadyClicked needs the server only when that text is empty.
        DataManager.getInstance().queryKewenListByBook(11004, getActivity(),
                UserManager.getDbCache(getActivity()),
                KewenTextQuery.FLAG_NAME | KewenTextQuery.FLAG_LESSION | KewenTextQuery.FLAG_TEXT
                        | KewenTextQuery.FLAG_TYPE, new KewenListCallback(this));
    }

    /**
     * Most views are matched by identity; the text area is matched by id because no field holds
     * it.
     */
    @Override
    public void onClick(View v) {
        if (v == readyButton) {
            onReadyClicked();
        } else if (v == pauseButton) {
            // Pause does nothing before a take starts or after it ends.
            if (recorder == null) {
                return;
            }
            // Toggles between the two states; the prompt text changes here, while the button icon
            // and label change in RecordMainStatusListener when the recorder reports its new
            // state.
            if (recorder.getState() == Mp3Recorder.STATE_PAUSED) {
                recorder.resume();
                promptText.setText(R.string.recording_text);
            } else {
                recorder.pause();
                promptText.setText(R.string.record_paused_text);
            }
        } else if (v == cancelButton) {
            showCancelDialog();
        } else if (v == finishButton) {
            finishRecording();
        } else if (v == catalogText) {
            showKewenText();
        } else if (v.getId() == R.id.kewen_text_zhengwen_line) {
            // While recording, a tap on the text leaves it open.
            if (recorder == null) {
                collapseKewenText();
            }
        } else if (v == firstPromptLine) {
            // The dismissal is stored, so the prompt stays hidden on later visits.
            firstPromptLine.setVisibility(View.GONE);
            SettingDao.setRecordFirstPrompt(getActivity(), false);
        }
    }

    /**
     * Does nothing while a take exists. Otherwise it needs a lesson with text; the first click on
     * a lesson without text only sends the request, and 1001 calls this method again after the
     * response has put the text into the list.
     */
    private void onReadyClicked() {
        if (recorder != null) {
            return;
        }
        if (kewenList.isEmpty()) {
            Toast.makeText(getActivity(), R.string.record_no_kewen, Toast.LENGTH_SHORT).show();
            return;
        }
        // Assumes selectedIndex is within the list, which is known to be non-empty here.
        Kewen kewen = kewenList.get(selectedIndex);
        if (TextUtils.isEmpty(kewen.mKewenText)) {
            // The text comes from the server first; 1001 then shows it.
            clickedPosition = selectedIndex;
            // The signature is computed from the same id that is sent as the query parameter.
            String url = "http://api.example/" + ApiSigner.KEWEN_GET_PATH + "?" + ApiSigner.KEWEN_ID_PARAM + "="
                    + kewen.mKewenId + "&" + ApiSigner.SIGN_PARAM + "=" + ApiSigner.sign(kewen.mKewenId);
            RequestQueueManager.getQueue(getActivity()).add(new KewenInfoRequest(url,
                    new RecordMainKewenInfoListener(this), new ErrorResponseLogger(this)));
            return;
        }
        // The text was checked just above, so this returns true.
        updateKewen(kewen);
        // The cue starts before the recorder does.
        playSound();
        // On failure startRecorder has set recorder back to null, so the layout stays on the ready
        // line and the next click can try again.
        if (!startRecorder()) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(R.string.record_init_error);
            dialog.setPositiveText(R.string.ok);
            dialog.setNegativeButtonVisible(false);
            dialog.setPositiveListener(new RecordInitErrorOkListener(this, dialog));
            dialog.show();
            return;
        }
        // Starting a take also dismisses the first-use prompt for good.
        if (firstPromptLine.getVisibility() == View.VISIBLE) {
            firstPromptLine.setVisibility(View.GONE);
            SettingDao.setRecordFirstPrompt(getActivity(), false);
        }
        // Posted, so it runs after this click handler returns.
        readyButton.post(new RefreshRunnable(this));
    }

    /** Makes the kewen the current one; false when it has no text to read. */
    boolean updateKewen(Kewen kewen) {
        if (kewen == null || TextUtils.isEmpty(kewen.mKewenText)) {
            return false;
        }
        for (int i = 0; i < kewenList.size(); i++) {
            if (kewenList.get(i).mKewenId == kewen.mKewenId) {
                kewenList.set(i, kewen);
            }
        }
        currentKewen = kewen;
        selectedKewenId = kewen.mKewenId;
        kewenTextLine.setkewenInfo(kewen);
        return true;
    }

    /** Shows the selected lesson's name above the ready button. */
    void showSelected() {
        // When the list is still empty at startup, index 0 fails the check and the label keeps its
        // old text.
        if (selectedIndex < kewenList.size()) {
            catalogText.setText(kewenList.get(selectedIndex).mKewenName);
        }
    }

    /**
     * Files go under the app's external "record" directory, or under internal storage when the
     * external one is unavailable and getExternalFilesDir returns null. Each take gets a new name
     * from the current milliseconds.
     */
    private boolean startRecorder() {
        File dir = getActivity().getExternalFilesDir("record");
        if (dir == null) {
            dir = new File(getActivity().getFilesDir(), "record");
        }
        dir.mkdirs();
        recordPath = new File(dir, System.currentTimeMillis() + ".mp3").getPath();
        recorder = new Mp3Recorder(recordPath);
        if (!recorder.prepare()) {
            recorder = null;
            return false;
        }
        // The listener is attached before start, so the recording state that schedules the first
        // 1004 tick is delivered.
        recorder.setListener(new RecordMainStatusListener(this));
        // Reset before start, so the first tick shows 00:01.
        recordSeconds = 0;
        recordTimeText.setText(formatTime(0));
        promptText.setText(R.string.recording_text);
        recorder.start();
        return true;
    }

    /**
     * The listener is detached before stop, so states reported during stop no longer reach the UI.
     * The tick is cleared even when there is no recorder, so repeated calls only clear ticks.
     */
    void stopRecorder() {
        if (recorder != null) {
            recorder.setListener(null);
            recorder.stop();
            recorder = null;
        }
        handler.removeMessages(1004);
    }

    /** Drops a take not handed on (its file goes); the next one starts from zero. */
    void clearAfterUpload() {
        recordSeconds = 0;
        recordTimeText.setText(formatTime(0));
        if (recordPath != null) {
            new File(recordPath).delete();
        }
        recordPath = null;
    }

    private void finishRecording() {
        if (recorder == null) {
            return;
        }
        // The path and seconds are copied, and recordPath is nulled before clearAfterUpload, so
        // the saved file survives and only the counter and label reset.
        stopRecorder();
        String path = recordPath;
        int seconds = recordSeconds;
        recordPath = null;
        clearAfterUpload();
        // Posted before the length check, so the layout returns to ready whether or not the take
        // is kept.
        handler.sendEmptyMessage(1005);
        // A take stopped before the first tick has 0 seconds, below MIN_SECONDS of 1, so its file
        // is deleted and nothing is stored.
        if (seconds < MIN_SECONDS) {
            new File(path).delete();
            Toast.makeText(getActivity(), R.string.record_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        LocalRecordInfo info = new LocalRecordInfo();
        info.mKewenId = currentKewen.mKewenId;
        info.rename = currentKewen.mKewenName;
        info.localFile = path;
        info.recordDuration = seconds;
        // A fixed pattern and locale keep the stored time in the same format on every device.
        info.recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        info.mId = LocalRecordTable.insertAndGetId(getActivity(), info);
        // Only a positive row id counts as saved.
        info.isSavedDB = info.mId > 0;
        VoiceUploader uploader = new VoiceUploader(getActivity());
        uploader.setRecordInfo(info);
        uploader.setShareListener(new RecordMainShareListener(this));
        uploader.show();
    }

    /**
     * Each call builds a new dialog and replaces the reference. The negative button is labelled
     * continue and the positive one discard.
     */
    private void showCancelDialog() {
        cancelDialog = new ConfirmDialog(getActivity());
        cancelDialog.setMessage(R.string.confirm_cancel_record);
        cancelDialog.setNegativeText(R.string.record_continue);
        cancelDialog.setPositiveText(R.string.record_discard);
        cancelDialog.setNegativeListener(new DownloadDismissClickListener(this, cancelDialog));
        cancelDialog.setPositiveListener(new StopAndDismissClickListener(this, cancelDialog));
        cancelDialog.show();
    }

    /** Ready → recording: ProgressAnimationUpdater shrinks the ready views and grows the controls. */
    void animateToRecordLayout() {
        if (stateListener != null) {
            stateListener.onRecordingStateChanged(true);
        }
        timeLineWidth = timeLine.getWidth();
        catalogWidth = catalogText.getWidth();
        catalogHeight = catalogText.getHeight();
        int iconSize = dp(56);
        FrameLayout.LayoutParams cancelParams = params(cancelButton);
        ValueAnimator animator = ValueAnimator.ofInt(0, 1000);
        animator.setDuration(1000);
        animator.addUpdateListener(new ProgressAnimationUpdater(this, readyButton.getWidth(),
                params(readyButton), params(timeLine), params(catalogText), dp(24), params(promptText),
                dp(32), params(recordTimeText), iconSize, cancelParams, params(pauseButton)));
        finishButton.setLayoutParams(cancelParams);
        animator.start();
        readyButton.postDelayed(new ResetLayoutAfterHideRunnable(this, cancelParams), 1000);
    }

    /** Recording → ready: TextAnimationUpdater shrinks the controls and grows the ready views. */
    private void animateToReadyLayout() {
        // The text panel always collapses. When the fragment is not resumed or is hidden, the
        // views are reset at once without animation. Otherwise a 1250 ms animation runs and 1002,
        // sent after the same 1250 ms, restores visibility and alpha.
        kewenTextLine.post(new CollapseRunnable(this, params(kewenTextLine), kewenTextLine.getHeight()));
        if (!isResumed() || isHidden()) {
            readyButton.post(new ResetLayoutRunnable(this, params(promptText), params(recordTimeText),
                    params(readyButton), params(catalogText), params(timeLine)));
            return;
        }
        FrameLayout.LayoutParams iconParams = params(cancelButton);
        finishButton.setLayoutParams(iconParams);
        ValueAnimator animator = ValueAnimator.ofInt(0, 1250);
        animator.setDuration(1250);
        animator.addUpdateListener(new TextAnimationUpdater(this, promptText.getHeight(), params(promptText),
                recordTimeText.getHeight(), params(recordTimeText), cancelButton.getWidth(), iconParams,
                params(pauseButton), dp(96), params(readyButton), params(timeLine), params(catalogText)));
        animator.start();
        handler.sendEmptyMessageDelayed(1002, 1250);
    }

    /** While recording, the text fills the list's place, so the reader can read it. */
    void showKewenTextCompact() {
        if (recorder == null) {
            return;
        }
        FrameLayout.LayoutParams p = params(kewenTextLine);
        p.height = FrameLayout.LayoutParams.MATCH_PARENT;
        kewenTextLine.setLayoutParams(p);
        kewenTextLine.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the text view when the selection differs from currentKewen, and stays closed when
     * that lesson has no text. The height grows over 750 ms up to the parent frame's height,
     * measured when the animation starts.
     */
    private void showKewenText() {
        if (kewenList.isEmpty()) {
            return;
        }
        if (currentKewen == null || currentKewen.mKewenId != kewenList.get(selectedIndex).mKewenId) {
            if (!updateKewen(kewenList.get(selectedIndex))) {
                return;
            }
        }
        kewenTextLine.setVisibility(View.VISIBLE);
        if (stateListener != null) {
            stateListener.onRecordingStateChanged(true);
        }
        View frame = (View) kewenTextLine.getParent();
        ValueAnimator animator = ValueAnimator.ofInt(0, 750);
        animator.setDuration(750);
        animator.addUpdateListener(new HeightAnimationUpdater(this, frame.getHeight(), params(kewenTextLine)));
        animator.start();
    }

    /**
     * Shrinks from the view's current height over 500 ms.
     */
    private void collapseKewenText() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 500);
        animator.setDuration(500);
        animator.addUpdateListener(new CollapseAnimationUpdater(this, kewenTextLine.getHeight(),
                params(kewenTextLine)));
        animator.start();
    }

    /** The short cue that the ready line is back, or that recording begins. */
    void playSound() {
        MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.ready);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /** Leaving the tab: the take is dropped and the recorder released. */
    public void releaseRecordingState() {
        if (recorder != null) {
            stopRecorder();
            clearAfterUpload();
            handler.sendEmptyMessage(1005);
        }
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** The record tab keeps the screen on. */
    public void resetScreenTimeout() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Back: asks before dropping a take, or closes the full-screen text. */
    public boolean handleBackPressed() {
        if (recorder != null) {
            showCancelDialog();
            return true;
        }
        if (kewenTextLine != null && kewenTextLine.getVisibility() == View.VISIBLE) {
            collapseKewenText();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        stopRecorder();
        kewenTextLine.release();
        // Removes every pending message, including 1002 and 1005, so none of them runs against
        // views that no longer exist.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Minutes and seconds padded to two digits: 125 gives "02:05", 6000 gives "100:00".
     */
    private static String formatTime(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private int dp(int dp) {
        // The cast truncates: 56 dp at density 2.75 is 154 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private static FrameLayout.LayoutParams params(View v) {
        // Works only for views whose parent is a FrameLayout; any other params type makes the cast
        // throw.
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    /** 1001 lesson loaded, 1002 ready line back, 1004 one second recorded, 1005 back to ready. */
    static class RecordHandler extends Handler {
        final RecordMainFragment owner;

        RecordHandler(RecordMainFragment owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!owner.isAdded()) {
                return;
            }
            switch (msg.what) {
                // The text has just reached the list, so the row is redrawn and the ready click is
                // tried again.
                case 1001:
                    owner.adapter.notifyDataSetChanged();
                    owner.onReadyClicked();
                    break;
                // Undoes what the animation hid or faded and shows the tab line again.
                case 1002:
                    owner.recordingLine.setVisibility(View.INVISIBLE);
                    owner.readyLine.setVisibility(View.VISIBLE);
                    owner.recordingTimeLine.setVisibility(View.VISIBLE);
                    owner.readyButton.setAlpha(1f);
                    owner.timeLine.setVisibility(View.VISIBLE);
                    owner.catalogText.setVisibility(View.VISIBLE);
                    owner.timeLine.setAlpha(1f);
                    owner.catalogText.setAlpha(1f);
                    if (owner.stateListener != null) {
                        owner.stateListener.onRecordingStateChanged(false);
                    }
                    break;
                // Reschedules itself each second, so 59 becomes 60 and shows "01:00". The chain
                // ends only through removeMessages in stopRecorder, in 1005 or on pause.
                case 1004:
                    owner.recordSeconds++;
                    owner.recordTimeText.setText(formatTime(owner.recordSeconds));
                    sendEmptyMessageDelayed(1004, 1000L);
                    break;
                case 1005:
                    removeMessages(1004);
                    owner.animateToReadyLayout();
                    break;
                default:
                    break;
            }
        }
    }

    /** The lessons; the selected row is highlighted and named above the ready button. */
    static class RecordListAdapter extends BaseAdapter {
        final RecordMainFragment owner;

        RecordListAdapter(RecordMainFragment owner) {
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return owner.kewenList.size();
        }

        @Override
        public Object getItem(int position) {
            return owner.kewenList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            owner.showSelected();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.record_listview_item_view, parent, false);
                // The click listener is attached once, when the row is inflated, and recycled rows
                // keep it.
                convertView.setOnClickListener(new PositionSelectListener(this));
            }
            Kewen kewen = owner.kewenList.get(position);
            // Rewritten on every bind, since a recycled row can show a different position.
            convertView.setTag(position);
            ((TextView) convertView.findViewById(R.id.record_item_number)).setText(kewen.mKewenNumber);
            ((TextView) convertView.findViewById(R.id.record_item_name)).setText(kewen.mKewenName);
            // Alpha 0x33 over 0x47A0E5, the same blue as the spectrum paint (71, 160, 229).
            convertView.setBackgroundColor(position == owner.selectedIndex ? 0x3347A0E5 : Color.TRANSPARENT);
            return convertView;
        }
    }
}
