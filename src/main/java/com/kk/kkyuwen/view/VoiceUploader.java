/*
 * Drives a bottom-sheet dialog that lets the user listen to one local voice recording, upload it
 * and share it afterwards. A tap on start checks the local session, moves to the progress page and
 * sends a login-status request; LoginStatusListener then starts the upload thread. Progress,
 * completion and error messages arrive on UploadResultHandler, while a daemon Timer posts one tick
 * a second to UploadSpeedHandler, which shows the send speed and may open a timeout prompt.
 * uploadStage decides what closing means, dialogShowing stops the timeout prompt from stacking on
 * other alerts, and dismiss releases the timer, the player listener and the login receiver.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.entity.ShareInfo;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.media.PoemPlayController;
import com.kk.kkyuwen.net.FileUploader;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.UploadResultResp;
import com.kk.kkyuwen.net.request.LoginStatusRequest;
import com.kk.kkyuwen.network.UserSession;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.provider.LocalRecordTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, back-key, cancel and player-event listener, so the close buttons, the
 * back key and a dialog cancel all end up in onCloseRequested.
 */
public class VoiceUploader implements DialogInterface.OnCancelListener, View.OnClickListener, PoemPlayController.PlayEventListener, DialogInterface.OnKeyListener {

    /**
     * Also passed as the tag of each PlayItem this sheet enqueues.
     */
    private static final String TAG = "RecordUploadDialog";
    Context context;
    Dialog dialog;
    private View topMenu;
    private Button closeButton;
    private ImageButton playButton;
    Button startButton;
    ViewFlipper viewFlipper;
    TextView promptText;

    private static final int STAGE_IDLE = 0;
    private static final int STAGE_PREPARE = 1;
    private static final int STAGE_FINISHED = 2;
    static final int STAGE_ERROR = 3;
    /**
     * Only STAGE_PREPARE makes closing ask for confirmation; STAGE_FINISHED closes without
     * cancelling; any other value cancels the upload and then closes.
     */
    int uploadStage = STAGE_IDLE;
    private PoemPlayController audioPlayer;
    /**
     * Last player state seen for playingItem through onPlayEvent; it starts at 0 and goes back to
     * AudioPlayer.STATE_IDLE after an error or a completion.
     */
    private int playState;

    private static final int MSG_START_UPLOAD = 5000;
    static final int MSG_UPLOAD_RESULT = 5001;
    private static final int MSG_NOTIFY_DATA_CHANGED = 5002;
    private static final int MSG_RELAY_ERROR = 5003;
    private static final int MSG_UPLOAD_CANCEL = 5004;
    /**
     * Upload ui
     */
    private TextView progressText;
    private ImageButton uploadingCloseButton;
    private ImageButton finishCloseButton;
    private Button retryButton;
    /**
     * Read and incremented by ProgressTask on the timer thread; since ticks come 1000 ms apart,
     * each posted value roughly counts seconds, and the speed handler tests it for a timeout.
     */
    int progressCount;
    long uploadStartTime;
    private String serverSha;
    private TextView speedText;
    /**
     * Scales the timeout threshold in UploadSpeedHandler: a tick value must exceed three times
     * this and also be at least 15.
     */
    int speedBase;

    LocalRecordInfo recordInfo;

    /**
     * Created in the constructor; cancelUpload and the timeout prompt's positive button both
     * cancel through this instance.
     */
    FileUploader uploader;

    private AudioPlayer.PlayItem playingItem;
    String uploadUrl = "http://api.example/audio/put_voice.do";
    String serverVid;

    /**
     * When true, the saved-record toasts are skipped, and login or generic upload failures close
     * the sheet instead of resetting it or showing the error dialog.
     */
    boolean silent;

    /**
     * Created in the constructor on the constructing thread's looper; LoginStatusErrorListener and
     * MSG_RELAY_ERROR post error message 103 to it.
     */
    UploadResultHandler uiHandler;

    private View.OnClickListener shareClickListener = new ShareTargetClickListener(this);

    TextView weixinCircleText;
    TextView weixinText;
    TextView sinaWeiboText;
    TextView qzoneText;
    TextView tencentWeiboText;
    TextView qqText;

    /**
     * Builds the dialog and wires every view; each id must exist in upload_menu, or the later
     * setText and setOnClickListener calls throw. The player controller is a shared instance, so
     * the listener taken here and the login receiver registered last are both released in dismiss.
     */
    public VoiceUploader(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upload_menu);
        // Back presses and outside touches do not cancel the sheet; the back key reaches onKey
        // instead.
        setCancelable(false);
        dialog.setOnKeyListener(this);

        uploader = new FileUploader();

        uiHandler = new UploadResultHandler(this);
        createSpeedHandler();

        // getInstance returns a shared controller; this sheet becomes its listener so onPlayEvent
        // receives the state changes.
        audioPlayer = PoemPlayController.getInstance(this.context);
        audioPlayer.setListener(this);

        topMenu = dialog.findViewById(R.id.upload_top_menu);
        closeButton = (Button) dialog.findViewById(R.id.upload_close_btn);
        playButton = (ImageButton) dialog.findViewById(R.id.upload_play_btn);
        startButton = (Button) dialog.findViewById(R.id.upload_start_btn_step_1);

        viewFlipper = (ViewFlipper) dialog.findViewById(R.id.upload_viewflipper);
        promptText = (TextView) dialog.findViewById(R.id.upload_start_btn_step_1_prompt);
        promptText.setText(R.string.listen_and_upload);
        startButton.setText(R.string.record_upload);
        // Page 0 holds the start button; beginUpload switches to page 1, and a finished upload
        // switches to page 2.
        viewFlipper.setDisplayedChild(0);

        progressText = (TextView) dialog.findViewById(R.id.uploading_progress_text_step_2);
        speedText = (TextView) dialog.findViewById(R.id.uploading_speed_text_step_2);
        retryButton = (Button) dialog.findViewById(R.id.upload_start_retry_btn_step_4);

        uploadingCloseButton = (ImageButton) dialog.findViewById(R.id.uploading_close);
        finishCloseButton = (ImageButton) dialog.findViewById(R.id.upload_finish_close);

        weixinCircleText = (TextView) dialog.findViewById(R.id.relative_weixin_circle);
        weixinText = (TextView) dialog.findViewById(R.id.relative_weixin);
        sinaWeiboText = (TextView) dialog.findViewById(R.id.relative_sina_weibo);
        qzoneText = (TextView) dialog.findViewById(R.id.relative_qzone);
        tencentWeiboText = (TextView) dialog.findViewById(R.id.relative_tencent_weibo);
        qqText = (TextView) dialog.findViewById(R.id.relative_qq);

        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        uploadingCloseButton.setOnClickListener(this);
        finishCloseButton.setOnClickListener(this);

        weixinCircleText.setOnClickListener(shareClickListener);
        weixinText.setOnClickListener(shareClickListener);
        sinaWeiboText.setOnClickListener(shareClickListener);
        qzoneText.setOnClickListener(shareClickListener);
        tencentWeiboText.setOnClickListener(shareClickListener);
        qqText.setOnClickListener(shareClickListener);

        // Paired with unregisterLoginReceiver, which dismiss calls.
        registerLoginReceiver();
    }

    /**
     * Stretches the window along the bottom of the screen before showing it.
     */
    public void show() {
        setupWindow();
        dialog.show();
    }

    /**
     * Pins the window to the bottom and removes the decor padding so the content reaches the
     * edges; the window spans the full width and its height fits the content.
     */
    private void setupWindow() {
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = w.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(params);
    }

    private void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    /**
     * Closes the dialog only if it is showing, then tells the dismiss listener if one is set and
     * releases the progress task and timer, the playing take, the player listener and the login
     * receiver.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        // A cancelled Timer cannot schedule again, so the field is cleared and startProgressTimer
        // builds a new one next time.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // The take stops playing with the sheet.
        if (playingItem != null) {
            audioPlayer.removePoem(playingItem);
        }
        // The controller is shared, so dropping the listener stops its events from reaching a
        // closed sheet.
        audioPlayer.setListener(null);
        unregisterLoginReceiver();
    }

    /**
     * Hides the top menu, which holds close and play, and shows the close buttons of the progress
     * and finish pages.
     */
    public void showFinishButtons() {
        topMenu.setVisibility(View.GONE);
        uploadingCloseButton.setVisibility(View.VISIBLE);
        finishCloseButton.setVisibility(View.VISIBLE);
    }

    public void setSilent(boolean flag) {
        silent = flag;
    }

    public void setRecordInfo(LocalRecordInfo info) {
        this.recordInfo = info;
    }

    /**
     * Sends a local broadcast on the record-data-changed action, with no extras, after the record
     * row is updated or deleted.
     */
    private void notifyRecordChanged() {
        Intent intent = new Intent("com.kk.kkyuwen.action_broadcast_record_data_changed");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Shared close path for the close buttons, the back key and onCancel. For example, during
     * STAGE_PREPARE a close tap opens a non-cancelable confirmation and the upload keeps running
     * until its positive button is pressed. After a finished upload the sheet simply closes. In
     * the idle or error stage the uploader is cancelled first.
     */
    private void onCloseRequested() {
        if (uploadStage == STAGE_PREPARE) {
            ConfirmDialog alert = new ConfirmDialog(context);
            alert.setCancelable(false);
            alert.setMessage(R.string.record_cancel_confirm);
            alert.setNegativeText(R.string.cancel);
            alert.setPositiveText(R.string.ok);
            alert.setNegativeListener(new CancelConfirmClickListener(this, alert));
            alert.setPositiveListener(new ConfirmOkClickListener(this, alert));
            alert.setOnCancelListener(new ConfirmCancelListener(this));
            // Set before show so the speed handler's next tick does not stack the timeout prompt
            // on top of this confirmation.
            dialogShowing = true;
            alert.show();
        } else if (uploadStage == STAGE_FINISHED) {
            dismiss();
            if (!silent) {
                Toast.makeText(context, R.string.save_rocoed_toast_text, Toast.LENGTH_SHORT).show();
            }
        } else {
            cancelUpload();
            dismiss();
            if (!silent) {
                Toast.makeText(context, R.string.save_rocoed_toast_text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by the start and retry buttons. With a local session it moves to page 1 and checks
     * the session with the server, and only LoginStatusListener starts the actual upload. Without
     * a session it opens the login screen and swaps in login prompts, which LoginSuccessReceiver
     * later restores.
     */
    public void beginUpload() {
        if (UserSession.isLoggedIn()) {
            uploadStage = STAGE_PREPARE;
            viewFlipper.setDisplayedChild(1);
            requestLoginStatus();
        } else {
            context.startActivity(new Intent(context, PhoneLoginActivity.class));
            promptText.setText(R.string.record_upload_not_login_prompt);
            startButton.setText(R.string.record_login_upload);
        }
    }

    /**
     * The answer goes to LoginStatusListener when a response arrives, or to
     * LoginStatusErrorListener when the request fails.
     */
    private void requestLoginStatus() {
        LoginStatusRequest request = new LoginStatusRequest("http://api.example/life/extend.do",
                new LoginStatusListener(this), new LoginStatusErrorListener(this));
        RequestQueueManager.getQueue(context).add(request);
    }

    /**
     * Called by LoginStatusListener after a 200 status; each call starts a separate
     * UploadRecordThread.
     */
    final void startUploadThread() {
        new UploadRecordThread(this).start();
    }

    /**
     * Used by the idle/error close branch and by the confirmation's positive button.
     */
    final void cancelUpload() {
        if (uploader != null) {
            uploader.cancel();
        }
    }

    /**
     * Sends a dialog cancel into the same close path; a null dialog is ignored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            onCloseRequested();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.upload_close_btn:
                onCloseRequested();
                break;
            case R.id.upload_play_btn:
                // Playing pauses, paused resumes, loading does nothing.
                if (playState == AudioPlayer.STATE_PLAYING || playState == AudioPlayer.STATE_PROGRESS) {
                    audioPlayer.pausePoem(playingItem);
                } else if (playState == AudioPlayer.STATE_PAUSED) {
                    audioPlayer.resumePoem(playingItem);
                } else if (playState != AudioPlayer.STATE_LOADING) {
                    // Any other state starts a fresh play of the local file; if the file is
                    // missing, a toast appears and playingItem stays as it was.
                    File file = new File(recordInfo.localFile);
                    if (!file.exists()) {
                        showToast(R.string.record_play_error_no_file);
                        return;
                    }
                    // Kept so that pause, resume, dismiss and onPlayEvent's filter all refer to
                    // the same take.
                    playingItem = new AudioPlayer.PlayItem(recordInfo.localFile, 0, TAG);
                    audioPlayer.enqueue(playingItem);
                }
                break;
            case R.id.upload_start_btn_step_1:
                beginUpload();
                break;
            case R.id.uploading_close:
            case R.id.upload_finish_close:
                onCloseRequested();
                break;
            // Retry checks connectivity first; without a network it only shows a toast and changes
            // nothing.
            case R.id.upload_start_retry_btn_step_4:
                if (!NetworkStateChecker.isNetworkConnected(context)) {
                    Toast.makeText(context, R.string.record_upload_no_network, Toast.LENGTH_SHORT).show();
                } else {
                    beginUpload();
                }
                break;
            default:
                break;
        }
    }

    private void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    private void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores events for any item other than playingItem, and reads the new state from
     * item.playState rather than eventID. Playing switches the button to the pause image, and
     * paused switches it back to the play image.
     */
    @Override
    public void onPlayEvent(AudioPlayer.PlayItem item, int eventID, int arg1, int arg2) {
        if (item == null || !item.equals(playingItem)) {
            return;
        }
        int state = item.playState;
        switch (state) {
            case AudioPlayer.STATE_PLAYING:
                playState = AudioPlayer.STATE_PLAYING;
                playButton.setBackgroundResource(R.drawable.upload_play_pause_button_selector);
                break;
            case AudioPlayer.STATE_PAUSED:
                playState = AudioPlayer.STATE_PAUSED;
                playButton.setBackgroundResource(R.drawable.upload_play_button_selector);
                break;
            // An error and a completion both reset playState to idle so the next tap plays from
            // the file again. Only an error shows a toast.
            case AudioPlayer.STATE_ERROR:
                showToast(R.string.record_play_error);
                playState = AudioPlayer.STATE_IDLE;
                playButton.setBackgroundResource(R.drawable.upload_play_button_selector);
                break;
            case AudioPlayer.STATE_COMPLETED:
                playState = AudioPlayer.STATE_IDLE;
                playButton.setBackgroundResource(R.drawable.upload_play_button_selector);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on the release of a first back press, so a held, repeating key does not send
        // several close requests; returning true consumes that event.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
            onCloseRequested();
            return true;
        }
        return false;
    }

    /**
     * True while the close-confirmation or upload-error dialog is open; while it is set, the speed
     * handler does not open the timeout prompt.
     */
    boolean dialogShowing = false;
    ConfirmDialog timeoutDialog;
    /**
     * Once set, the speed handler does not offer the timeout prompt again.
     */
    private boolean timeoutShown;

    /**
     * Closes an open timeout prompt first so the two alerts do not stack, then shows an error
     * dialog with a single OK button that an outside touch cannot dismiss.
     */
    private void showUploadError() {
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
        ConfirmDialog alert = new ConfirmDialog(context);
        alert.setMessage(R.string.record_upload_error_msg_error);
        alert.setNegativeText(R.string.ok);
        alert.setCanceledOnTouchOutside(false);
        alert.setNegativeListener(new ErrorDialogDismissListener(this, alert));
        alert.setOnCancelListener(new ResetCancelListener(this));
        dialogShowing = true;
        alert.show();
    }

    /**
     * Offers to stop the upload or to keep waiting; the dialog is kept in timeoutDialog so that
     * its button listeners and showUploadError can close it.
     */
    private void showTimeoutDialog(Context context, FileUploader uploader,
                                   VoiceUploader dialog, boolean silent) {
        timeoutDialog = new ConfirmDialog(context);
        timeoutDialog.setMessage(R.string.upload_time_out);
        timeoutDialog.setNegativeText(R.string.upload_time_out_cancel);
        timeoutDialog.setPositiveText(R.string.upload_time_out_ok);
        timeoutDialog.setNegativeListener(new TimeoutCancelClickListener(this));
        timeoutDialog.setPositiveListener(new TimeoutOkClickListener(this, uploader, dialog, silent, context));
        timeoutDialog.show();
    }

    /**
     * Optional. onUploadSuccess receives the local file path and the server vid; the result
     * handler calls onUploadFailed with 0 on the silent generic-error path.
     */
    public static interface UploadListener {

        public void onUploadSuccess(String recordPath, String recordID);

        public void onUploadFailed(int localId);
    }

    public static interface ShareListener {

        public void onShare(ShareHelper.SharePlatform platform, ShareInfo shareInfo);
    }

    /**
     * Called by dismiss every time it runs, even when the dialog was already hidden.
     */
    public static interface DismissListener {

        public void onDismiss();
    }

    /**
     * Handles upload outcome messages. It holds the sheet through a weak reference, so once the
     * sheet has been collected, queued messages are dropped.
     */
    static class UploadResultHandler extends Handler {

        WeakReference<VoiceUploader> owner;

        public UploadResultHandler(VoiceUploader dialog) {
            this.owner = new WeakReference<VoiceUploader>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceUploader dialog = owner.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                // upload progress
                case 101:
                    // arg1 is shown as a whole percent; for example, 42 is displayed as 42%.
                    dialog.progressText.setText(msg.arg1 + "%");
                    break;
                // upload complete
                case 102:
                    // The finished stage turns closing into a plain dismiss, its page keeps only
                    // its own close button, and the progress ticks stop.
                    dialog.uploadStage = STAGE_FINISHED;
                    dialog.viewFlipper.setDisplayedChild(2);
                    dialog.showFinishButtons();
                    if (dialog.progressTask != null) {
                        dialog.progressTask.cancel();
                    }
                    break;
                // upload error
                case 103:
                    // The ticks stop first, so neither the speed display nor the timeout prompt
                    // carries on during error handling.
                    if (dialog.progressTask != null) {
                        dialog.progressTask.cancel();
                    }
                    // Only an Integer code picks a specific branch; a missing or other obj goes to
                    // the generic error dialog, as the bare message from LoginStatusErrorListener
                    // does.
                    if (msg.obj != null && (msg.obj instanceof Integer)) {
                        int errCode = (Integer) msg.obj;
                        // -304 and -305 take the same steps: the stored session id and user token
                        // are overwritten with empty strings and the login screen opens. A silent
                        // sheet then closes, and a visible one resets to page 0 with login
                        // prompts.
                        if (errCode == -304) {
                            SettingDao.setKkssid(dialog.context, "");
                            UserManager.setUserToken("");
                            dialog.context.startActivity(new Intent(dialog.context, PhoneLoginActivity.class));
                            if (dialog.silent) {
                                dialog.dismiss();
                            } else {
                                dialog.uploadStage = STAGE_IDLE;
                                dialog.promptText.setText(R.string.record_upload_not_login_prompt);
                                dialog.startButton.setText(R.string.record_login_upload);
                                dialog.viewFlipper.setDisplayedChild(0);
                            }
                        } else if (errCode == -305) {
                            SettingDao.setKkssid(dialog.context, "");
                            UserManager.setUserToken("");
                            dialog.context.startActivity(new Intent(dialog.context, PhoneLoginActivity.class));
                            if (dialog.silent) {
                                dialog.dismiss();
                            } else {
                                dialog.uploadStage = STAGE_IDLE;
                                dialog.promptText.setText(R.string.record_upload_not_login_prompt);
                                dialog.startButton.setText(R.string.record_login_upload);
                                dialog.viewFlipper.setDisplayedChild(0);
                            }
                        } else if (errCode == -403) {
                            dialog.showToast(R.string.record_upload_error_msg_frequent);
                            dialog.dismiss();
                        } else if (errCode == -413) {
                            dialog.showToast(R.string.record_upload_error_msg_large);
                            dialog.dismiss();
                        } else if (errCode == 2001) {
                            dialog.showToast(R.string.record_upload_error_msg_file_error);
                            dialog.dismiss();
                            boolean deleted = LocalRecordTable.deleteById(dialog.context, dialog.recordInfo.mId);
                            if (deleted) {
                                dialog.notifyRecordChanged();
                            } else {
                                DebugUtils.throwIfDebuggable();
                            }
                        } else if (errCode == 2000) {
                            dialog.showUploadError();
                        } else {
                            if (dialog.silent) {
                                dialog.dismiss();
                                if (dialog.uploadListener != null) {
                                    dialog.uploadListener.onUploadFailed(0);
                                }
                            } else {
                                dialog.showUploadError();
                            }
                        }
                    } else {
                        dialog.showUploadError();
                    }
                    break;
                // obj carries the server response; a null response, or an empty sha1 or vid, is
                // dropped without touching the record.
                case MSG_UPLOAD_RESULT:
                    UploadResultResp.UploadResp response = (UploadResultResp.UploadResp) msg.obj;
                    if (response == null
                            || TextUtils.isEmpty(response.getSha1())
                            || TextUtils.isEmpty(response.getVid())) {
                        DebugUtils.throwIfDebuggable();
                        return;
                    }
                    // The vid and sha are stored both on this sheet and on recordInfo, so any
                    // holder of the same LocalRecordInfo sees them.
                    dialog.serverVid = response.getVid();
                    dialog.serverSha = response.getSha1();

                    dialog.recordInfo.serverVid = dialog.serverVid;
                    dialog.recordInfo.serverSha = dialog.serverSha;

                    // Persists the pair for row recordInfo.mId through the async database helper.
                    AsyncDictDatabase.getInstance(dialog.context).requestUpdateVoice(-1,
                            dialog.context, dialog.recordInfo.mId, dialog.serverVid, dialog.serverSha, null);

                    // A change broadcast goes out now; when no upload listener is set,
                    // MSG_NOTIFY_DATA_CHANGED sends another one on a later pass of the message
                    // loop.
                    dialog.notifyRecordChanged();
                    if (dialog.uploadListener != null) {
                        dialog.uploadListener.onUploadSuccess(dialog.recordInfo.localFile, dialog.serverVid);
                    } else {
                        sendEmptyMessage(MSG_NOTIFY_DATA_CHANGED);
                    }
                    break;
                // Reposts a bare 103, which has no obj and so reaches the generic error dialog.
                case MSG_RELAY_ERROR:
                    dialog.uiHandler.sendEmptyMessage(103);
                    break;
                case MSG_NOTIFY_DATA_CHANGED:
                    dialog.notifyRecordChanged();
                    break;
            }

        }
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    private UploadListener uploadListener;

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    ShareListener shareListener;
    private DismissListener dismissListener;

    FileUploader.UploadListener uploadCallback = new UploadCallback(this);

    private BroadcastReceiver loginReceiver;

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app with the login-success
     * action are delivered.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("param_login_success_getuserinfo");
        loginReceiver = new LoginSuccessReceiver(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
    }

    //for upload progress

    Timer progressTimer;
    /**
     * Replaced on each startProgressTimer call, because a cancelled or already scheduled TimerTask
     * cannot be scheduled again.
     */
    TimerTask progressTask;

    private void createProgressTask() {
        progressTask = new ProgressTask(this);
    }

    /**
     * Reuses the timer if there is one, otherwise creates one on a daemon thread, and schedules a
     * new task to run at once and then every 1000 ms.
     */
    final void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer(true);
        }
        createProgressTask();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    UploadSpeedHandler speedHandler;

    private void createSpeedHandler() {
        speedHandler = new UploadSpeedHandler(this);
    }

    /**
     * Runs on each ProgressTask tick: it shows the bytes this app's uid has sent since the last
     * tick, counting all of that uid's traffic, and checks whether the timeout prompt is due.
     */
    static class UploadSpeedHandler extends Handler {

        /**
         * Looked up on the first tick and then cached; 0 means it has not been looked up yet.
         */
        private int uid = 0;
        private long lastTxBytes;
        WeakReference<VoiceUploader> owner;

        public UploadSpeedHandler(VoiceUploader dialog) {
            owner = new WeakReference<VoiceUploader>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceUploader dialog = owner.get();
            if (dialog == null) {
                return;
            }
            // obj is the tick count that ProgressTask boxes; a message without an Integer obj
            // would throw here.
            int time = (Integer) msg.obj;
            if (uid == 0) {
                uid = AppUtils.getAppUid(dialog.context);
            }
            long newTxBytes = TrafficStats.getUidTxBytes(uid);
            // With no previous reading, 0k/s is shown. For example, readings of 100000 and then
            // 151200 bytes one tick apart give 51200 / 1024 = 50.00k/s.
            if (lastTxBytes > 0) {
                DecimalFormat format = new DecimalFormat("0.00");
                float speed = (newTxBytes - lastTxBytes) / 1024.f;
                String speedStr = format.format(speed) + "k/s";
                dialog.speedText.setText(speedStr);
            } else {
                dialog.speedText.setText("0k/s");
            }
            lastTxBytes = newTxBytes;
            // For example, with speedBase 0 the prompt can appear from tick 15, and with speedBase
            // 10 it needs tick 31. It is skipped while another alert is open, and after it is
            // offered, timeoutShown blocks it.
            if (time >= 15 && time > 3 * dialog.speedBase) {
                if (!dialog.dialogShowing && !dialog.timeoutShown) {
                    dialog.showTimeoutDialog(dialog.context, dialog.uploader, dialog, dialog.silent);
                    dialog.timeoutShown = true;
                }
            }
        }
    }

    /**
     * Logs one analytics event when start is non-zero; result 1, 2 or 3 picks the success, failure
     * or missing-file label, and any other value logs nothing. The value joins whole seconds and
     * whole MiB with an underscore: start 1000 ms, end 46000 ms and a 3.5 MiB file give 45_3, and
     * a missing file has length 0, so its size is 0.
     */
    void logUploadResult(LocalRecordInfo info, long start, long end, int result) {
        if (start != 0) {
            int time = (int) ((end - start) / 1000);
            int size = (int) (new File(info.localFile).length() / 1024 / 1024);
            if (result == 1) {
                Analytics.onEventWithOne(context, "upload_result",
                        "upload_result_succ",
                        time + "_" + size);
            } else if (result == 2) {
                Analytics.onEventWithOne(context, "upload_result",
                        "upload_result_failed",
                        time + "_" + size);
            } else if (result == 3) {
                Analytics.onEventWithOne(context, "upload_result",
                        "upload_result_no_file",
                        time + "_" + size);
            }
        }
    }

}
