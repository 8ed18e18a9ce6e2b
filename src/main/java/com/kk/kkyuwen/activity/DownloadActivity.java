/*
 * Shows and drives the download, upgrade, continue, cancel and delete controls for three content
 * packages, named voice, detail_yuwen and movie, and lets the user move the package folder to
 * another storage root. On creation it binds every row's widgets, registers a local broadcast
 * receiver, then reads each package's current state through DownloadHelper and paints the rows.
 * After that, broadcasts about download and delete progress repaint single rows through
 * updatePackageState and applyRowState. Each row's last known percentage lives in a per-package
 * int field that is passed into applyRowState whenever that row is repainted. The storage move
 * runs in MovePackageTask, which copies the folder off the UI thread and then asks the app to
 * restart through a local broadcast.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.StorageManager;
import com.kk.kkyuwen.util.StorageManager.StoragePath;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ConfirmDialog;
import com.kk.kkyuwen.view.DownloadPathDialog;
import com.kk.kkyuwen.view.DownloadPathDialog.OnPathSelectedListener;
import com.kk.kkyuwen.view.ProgressDialog;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity implements
        OnClickListener, OnCheckedChangeListener, OnPathSelectedListener {

    /**
     * Row states consumed by applyRowState; computePackageState and the broadcast receiver produce
     * them, and any value outside 1 to 6 falls to the debug check in applyRowState's default
     * branch.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_NOT_DOWNLOADED = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_DOWNLOADED = 4;
    private static final int STATE_DELETING = 5;
    private static final int STATE_UPGRADABLE = 6;

    /**
     * Holds the movie row's last download percentage, with -1 meaning none yet; setPackageProgress
     * and clearPackageProgress write it, and updateMovieRow passes it in as the progress shown in
     * the step text.
     */
    private int movieState = -1;
    /**
     * Last download percentage for the voice row, -1 when none; read by updateVoiceRow at the
     * moment of each repaint.
     */
    private int voiceState = -1;
    /**
     * Last download percentage for the detail_yuwen row, -1 when none; read by updateDetailRow at
     * the moment of each repaint.
     */
    private int detailState = -1;

    private Button titleBackButton;
    private ToggleButton autoDownloadToggle;
    private RelativeLayout downloadPathLayout;
    private TextView sdcardUsageText;

    /**
     * Whole row view; it accepts long clicks only in the downloaded or upgradable states, and a
     * long click offers deletion.
     */
    private View moviePackage; // 动画文件
    private TextView movieStatusText;
    private ImageView movieDownloadIcon;
    private ImageView movieUpgradeIcon;
    private ImageView movieContinueIcon;
    private ProgressBar movieDownloadProgress;
    private TextView movieStepText;
    private ProgressBar movieDeleteProgress;

    private View detailPackage; // 字词详解
    private TextView detailStatusText;
    private ImageView detailDownloadIcon;
    private ImageView detailUpgradeIcon;
    private ImageView detailContinueIcon;
    private ProgressBar detailDownloadProgress;
    private TextView detailStepText;
    private ProgressBar detailDeleteProgress;

    private View voicePackage; // 语文语音
    private TextView voiceStatusText;
    private ImageView voiceDownloadIcon;
    private ImageView voiceUpgradeIcon;
    private ImageView voiceContinueIcon;
    private ProgressBar voiceDownloadProgress;
    private TextView voiceStepText;
    private ProgressBar voiceDeleteProgress;

    /**
     * Kept so onDestroy can unregister the same instance that was registered.
     */
    private DownloadStateReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before bindListeners, because the listeners are attached to the
        // fields bindViews fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);

        bindViews();
        bindListeners();

        // The receiver is registered before the states are read, so any broadcast sent after this
        // snapshot still reaches the rows.
        this.registerDownloadReceiver();
        this.refreshAllStates();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the activity goes away, so later broadcasts don't repaint
        // widgets of a destroyed screen.
        unregisterDownloadReceiver();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity: the back button, the path row, and four controls per
        // package, which are download, continue, cancel (either the progress bar or the step text)
        // and upgrade.
        if (v.equals(titleBackButton)) {
            finish();
        } else if (v.equals(downloadPathLayout)) {
            // 弹出选择目录对话框
            List<StoragePath> paths = StorageManager
                    .listStorages(DownloadActivity.this);
            // Moving needs a second storage root; with one or zero roots listed, only a toast is
            // shown.
            if (paths.size() <= 1) {
                // 提示无其他下载存储介质可选择
                Toast.makeText(this, R.string.sdcard_only_one_prompt,
                        Toast.LENGTH_SHORT).show();
            } else {
                DownloadPathDialog dialog = new DownloadPathDialog(this, paths);
                dialog.setOnPathSelectedListener(this);
                dialog.show();
            }
        } else if (v.equals(movieDownloadIcon)) {
            this.downloadPackage("movie");
        } else if (v.equals(movieContinueIcon)) {
            this.continuePackage("movie");
        } else if (v.equals(movieDownloadProgress) || v.equals(movieStepText)) {
            // The progress bar and step text are clickable only while the row is in the
            // downloading state, so this cancel path is reachable only then.
            DownloadHelper.cancelDownload("movie");
        } else if (v.equals(movieUpgradeIcon)) {
            this.upgradePackage("movie");
        } else if (v.equals(detailDownloadIcon)) {
            this.downloadPackage("detail_yuwen");
        } else if (v.equals(detailContinueIcon)) {
            this.continuePackage("detail_yuwen");
        } else if (v.equals(detailDownloadProgress) || v.equals(detailStepText)) {
            DownloadHelper.cancelDownload("detail_yuwen");
        } else if (v.equals(detailUpgradeIcon)) {
            this.upgradePackage("detail_yuwen");
        } else if (v.equals(voiceDownloadIcon)) {
            this.downloadPackage("voice");
        } else if (v.equals(voiceContinueIcon)) {
            this.continuePackage("voice");
        } else if (v.equals(voiceDownloadProgress) || v.equals(voiceStepText)) {
            DownloadHelper.cancelDownload("voice");
        } else if (v.equals(voiceUpgradeIcon)) {
            this.upgradePackage("voice");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists the auto-download switch, and when it is turned on also resets the stored daily
        // time.
        if (buttonView.equals(autoDownloadToggle)) {
            autoDownloadToggle.setChecked(isChecked);
            SettingDao.setAutoDownload(this, isChecked);
            if (isChecked) {
                resetDailyTime();
            }
        }
    }

    /**
     * Writes 0 under the key time in the private daily_things preferences; apply() stores it in
     * the background without blocking the click.
     */
    private void resetDailyTime() {
        SharedPreferences defaultSp = getSharedPreferences("daily_things",
                MODE_PRIVATE);
        Editor editor = defaultSp.edit();
        editor.putLong("time", 0);
        editor.apply();
    }

    /**
     * Looks up each package row's eight widgets from the download layout; all three rows use the
     * same set of widgets with a different id suffix.
     */
    private void bindViews() {
        titleBackButton = (Button) findViewById(R.id.button_title);
        autoDownloadToggle = (ToggleButton) findViewById(R.id.toggle_download_auto);
        downloadPathLayout = (RelativeLayout) findViewById(R.id.relative_download_path);
        sdcardUsageText = (TextView) findViewById(R.id.text_sdcard_usage);

        // bind for voice
        voicePackage = findViewById(R.id.package_voice);
        voiceStatusText = (TextView) findViewById(R.id.text_download_status_voice);
        voiceDownloadIcon = (ImageView) findViewById(R.id.image_download_voice);
        voiceDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_voice);
        voiceStepText = (TextView) findViewById(R.id.text_download_step_voice);
        voiceDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_voice);
        voiceContinueIcon = (ImageView) findViewById(R.id.image_continue_voice);
        voiceUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_voice);

        // bind for detail
        detailPackage = findViewById(R.id.package_detail);
        detailStatusText = (TextView) findViewById(R.id.text_download_status_detail);
        detailDownloadIcon = (ImageView) findViewById(R.id.image_download_detail);
        detailDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_detail);
        detailStepText = (TextView) findViewById(R.id.text_download_step_detail);
        detailDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_detail);
        detailContinueIcon = (ImageView) findViewById(R.id.image_continue_detail);
        detailUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_detail);

        // bind for movie
        moviePackage = findViewById(R.id.package_movie);
        movieStatusText = (TextView) findViewById(R.id.text_download_status_movie);
        movieDownloadIcon = (ImageView) findViewById(R.id.image_download_movie);
        movieDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_movie);
        movieStepText = (TextView) findViewById(R.id.text_download_step_movie);
        movieDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_movie);
        movieContinueIcon = (ImageView) findViewById(R.id.image_continue_movie);
        movieUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_movie);
    }

    /**
     * Every click goes to this activity's onClick and each long click on a row goes to a
     * PackageLongClickListener; widgets that aren't visible get no touches, so a row's state
     * decides which of these fire.
     */
    private void bindListeners() {
        titleBackButton.setOnClickListener(this);
        autoDownloadToggle.setOnCheckedChangeListener(this);
        downloadPathLayout.setOnClickListener(this);

        moviePackage.setOnLongClickListener(new PackageLongClickListener());
        movieDownloadIcon.setOnClickListener(this);
        movieContinueIcon.setOnClickListener(this);
        movieUpgradeIcon.setOnClickListener(this);
        movieDownloadProgress.setOnClickListener(this);
        movieStepText.setOnClickListener(this);

        detailPackage.setOnLongClickListener(new PackageLongClickListener());
        detailDownloadIcon.setOnClickListener(this);
        detailContinueIcon.setOnClickListener(this);
        detailUpgradeIcon.setOnClickListener(this);
        detailDownloadProgress.setOnClickListener(this);
        detailStepText.setOnClickListener(this);

        voicePackage.setOnLongClickListener(new PackageLongClickListener());
        voiceDownloadIcon.setOnClickListener(this);
        voiceContinueIcon.setOnClickListener(this);
        voiceUpgradeIcon.setOnClickListener(this);
        voiceDownloadProgress.setOnClickListener(this);
        voiceStepText.setOnClickListener(this);
    }

    /**
     * Maps a long-pressed row to its delete prompt and package name, then opens the confirm
     * dialog.
     */
    private class PackageLongClickListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            if (v.equals(moviePackage)) {
                showDeleteConfirm(R.string.delete_movie_prompt,
                        "movie");
            } else if (v.equals(detailPackage)) {
                showDeleteConfirm(R.string.delete_zici_detail_prompt,
                        "detail_yuwen");
            } else if (v.equals(voicePackage)) {
                showDeleteConfirm(R.string.delete_voice_prompt,
                        "voice");
            }

            // Returning true consumes the long press, so no ordinary click follows it on the same
            // row.
            return true;
        }
    }

    /**
     * Turns download and delete broadcasts into row repaints; download actions carry the name in
     * param_download_resname and delete actions in param_delete_param, and the name must be voice,
     * detail_yuwen or movie.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("com.kk.kkyuwen.action.broadcast_download_start")) {
                // 开始下载
                String packageName = intent
                        .getStringExtra("param_download_resname");
                // The progress is stored before the repaint because the update method reads the
                // field when called, so a new download shows 0%.
                setPackageProgress(packageName, 0);
                updatePackageState(packageName, STATE_DOWNLOADING);
            } else if (action
                    .equals("com.kk.kkyuwen.action.broadcast_download_step")) {
                // 下载进度更新
                String packageName = intent
                        .getStringExtra("param_download_resname");
                int downloadStep = intent.getIntExtra(
                        "param_download_step", 0);
                // A step of 42 is stored and then shown as 42% in that row's step text; a missing
                // extra defaults to 0.
                setPackageProgress(packageName, downloadStep);
                updatePackageState(packageName, STATE_DOWNLOADING);
            } else if (action
                    .equals("com.kk.kkyuwen.action.broadcast_download_paused")) {
                // 下载暂停
                String packageName = intent
                        .getStringExtra("param_download_resname");
                updatePackageState(packageName, STATE_PAUSED);
            } else if (action
                    .equals("com.kk.kkyuwen.action.broadcast_download_finished")) {
                // 下载结束
                String packageName = intent
                        .getStringExtra("param_download_resname");
                boolean result = intent.getBooleanExtra(
                        "param_download_result", false);
                int newState = STATE_DOWNLOADED;
                // Success stores 100 and shows the downloaded state, which hides and empties the
                // step text; failure resets progress to -1 and shows paused, so the continue icon
                // appears.
                if (result) {
                    setPackageProgress(packageName, 100);
                } else {
                    clearPackageProgress(packageName);
                    newState = STATE_PAUSED;
                }
                updatePackageState(packageName, newState);
            } else if (action
                    .equals("com.kk.kkyuwen.action.broadcast_delete_start")) {
                // 删除开始
                String packageName = intent
                        .getStringExtra("param_delete_param");
                updatePackageState(packageName, STATE_DELETING);
            } else if (action
                    .equals("com.kk.kkyuwen.action.broadcast_delete_finished")) {
                // 删除结束
                String packageName = intent
                        .getStringExtra("param_delete_param");
                boolean result = intent.getBooleanExtra(
                        "param_delete_result", false);
                // A successful delete marks the package as not downloaded; a failed one returns
                // the row to downloaded, since the files are treated as still present.
                int newState = STATE_NOT_DOWNLOADED;
                if (result) {
                    updatePackageState(packageName, newState);
                } else {
                    updatePackageState(packageName, STATE_DOWNLOADED);
                }
            }
        }
    }

    /**
     * Listens for six actions through LocalBroadcastManager, so only broadcasts from inside this
     * app arrive, and they are delivered on the main thread where widgets may be touched.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_start");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_step");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_paused");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_finished");
        filter.addAction("com.kk.kkyuwen.action.broadcast_delete_start");
        filter.addAction("com.kk.kkyuwen.action.broadcast_delete_finished");
        downloadReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                downloadReceiver, filter);
    }

    /**
     * Does nothing if registration never happened.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    downloadReceiver);
        }
    }

    // <editor-fold desc="刷新状态">
    private void refreshAllStates() {
        // Listeners are already bound, so if the stored value differs from the toggle's current
        // state, onCheckedChanged fires and writes the same value back, and a true value also
        // resets the daily time.
        autoDownloadToggle
                .setChecked(SettingDao.isAutoDownload(DownloadActivity.this));
        refreshSdcardPath();
        updateVoiceRow(computePackageState("voice"));
        updateDetailRow(computePackageState("detail_yuwen"));
        updateMovieRow(computePackageState("movie"));
    }

    /**
     * Shows the current storage root with /kkyuwen/ appended, so a root of /mnt/a shows as
     * /mnt/a/kkyuwen/ inside the sdcard_current_path format.
     */
    private void refreshSdcardPath() {
        String sdcardPath = SettingDao.getSdcardPath(DownloadActivity.this);
        String formatSdcardPath = getResources().getString(
                R.string.sdcard_current_path);
        String currentPath = String.format(formatSdcardPath, sdcardPath
                + "/kkyuwen/");
        sdcardUsageText.setText(currentPath);
    }

    /**
     * Repaints the movie row, passing movieState by value as it is at this moment.
     */
    private void updateMovieRow(int newState) {
        applyRowState(newState, moviePackage, movieStatusText, movieDownloadIcon,
                movieUpgradeIcon, movieContinueIcon, movieDownloadProgress,
                movieDeleteProgress, movieStepText, movieState);
    }

    private void updateDetailRow(int newState) {
        applyRowState(newState, detailPackage, detailStatusText, detailDownloadIcon,
                detailUpgradeIcon, detailContinueIcon, detailDownloadProgress,
                detailDeleteProgress, detailStepText, detailState);
    }

    private void updateVoiceRow(int newState) {
        applyRowState(newState, voicePackage, voiceStatusText, voiceDownloadIcon,
                voiceUpgradeIcon, voiceContinueIcon, voiceDownloadProgress,
                voiceDeleteProgress, voiceStepText, voiceState);
    }

    /**
     * Checks in a fixed order: a running download wins over a running delete, and both win over
     * what is on disk. A present dict file gives upgradable when either update check is true and
     * downloaded otherwise. With no dict file, isFileComplete decides between paused, which offers
     * continue, and not downloaded.
     */
    private int computePackageState(String packageName) {
        int state = STATE_NONE;
        if (DownloadHelper.isDownloading(packageName)) {
            state = STATE_DOWNLOADING;
        } else if (DownloadHelper.isDeleteRunning(packageName)) {
            state = STATE_DELETING;
        } else if (DownloadHelper.isDictFilePresent(packageName)) {
            if (DownloadHelper.needsUpdate(packageName)
                    || DownloadHelper.hasNewVersion(DownloadActivity.this,
                    packageName)) {
                state = STATE_UPGRADABLE;
            } else {
                state = STATE_DOWNLOADED;
            }
        } else {
            if (DownloadHelper.isFileComplete(DownloadActivity.this,
                    packageName)) {
                state = STATE_PAUSED;
            } else {
                state = STATE_NOT_DOWNLOADED;
            }
        }
        return state;
    }

    /**
     * Each case sets the visibility of every widget in the row, so the result doesn't depend on
     * the row's previous state. Only downloading makes the progress bar and step text clickable
     * (for cancel), only upgradable makes the upgrade icon clickable, and only downloaded and
     * upgradable allow long clicks.
     */
    private void applyRowState(int newState, View view, TextView statusText,
                               ImageView downloadIcon, ImageView upgradeIcon,
                               ImageView continueIcon, ProgressBar downloadProgress,
                               ProgressBar deleteProgress, TextView stepText, int progress) {
        switch (newState) {
            case STATE_NOT_DOWNLOADED:
                view.setLongClickable(false);
                statusText.setText(R.string.setting_download_no_text);
                downloadIcon.setVisibility(View.VISIBLE);
                continueIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                downloadProgress.setClickable(false);
                deleteProgress.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeIcon.setVisibility(View.GONE);
                upgradeIcon.setClickable(false);
                break;
            case STATE_DOWNLOADING:
                view.setLongClickable(false);
                statusText.setText(R.string.setting_download_downloading_text);
                downloadIcon.setVisibility(View.GONE);
                continueIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setClickable(true);
                deleteProgress.setVisibility(View.GONE);
                stepText.setVisibility(View.VISIBLE);
                stepText.setClickable(true);
                // A progress of -1 shows an empty step text instead of -1%.
                stepText.setText(progress >= 0 ? progress + "%" : "");
                upgradeIcon.setVisibility(View.GONE);
                upgradeIcon.setClickable(false);
                break;
            case STATE_PAUSED:
                view.setLongClickable(false);
                statusText.setText(R.string.setting_download_pause_text);
                downloadIcon.setVisibility(View.GONE);
                continueIcon.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
                downloadProgress.setClickable(false);
                deleteProgress.setVisibility(View.GONE);
                // The paused case hides the step text but keeps its last percentage, so a repaint
                // to downloading from continuePackage can show it again.
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                upgradeIcon.setVisibility(View.GONE);
                upgradeIcon.setClickable(false);
                break;
            case STATE_DOWNLOADED:
                view.setLongClickable(true);
                statusText.setText(R.string.setting_download_ok_text);
                downloadIcon.setVisibility(View.GONE);
                continueIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                downloadProgress.setClickable(false);
                deleteProgress.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeIcon.setVisibility(View.GONE);
                upgradeIcon.setClickable(false);
                break;
            case STATE_DELETING:
                view.setLongClickable(false);
                statusText.setText(R.string.setting_download_deleteing_text);
                downloadIcon.setVisibility(View.GONE);
                continueIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                downloadProgress.setClickable(false);
                deleteProgress.setVisibility(View.VISIBLE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeIcon.setVisibility(View.GONE);
                upgradeIcon.setClickable(false);
                break;
            case STATE_UPGRADABLE:
                view.setLongClickable(true);
                statusText.setText(R.string.setting_download_upgrade_text);
                downloadIcon.setVisibility(View.GONE);
                continueIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                downloadProgress.setClickable(false);
                deleteProgress.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeIcon.setVisibility(View.VISIBLE);
                upgradeIcon.setClickable(true);
                break;
            default:
                // Any state outside the six handled ones reaches the debug helper with the
                // offending code, and the widgets are left as they were.
                DebugUtils.throwIfDebuggableWithCode(newState);
                break;
        }
    }

    /**
     * Moves the package folder between two storage roots off the UI thread; it is built with the
     * old and new roots, and /kkyuwen/ is appended to each.
     */
    class MovePackageTask extends AsyncTask {

        /**
         * Result codes returned, boxed as Integer, from doInBackground to onPostExecute.
         */
        private static final int RESULT_NO_SPACE = 1;
        private static final int RESULT_FAILED = 2;
        private static final int RESULT_SUCCESS = 3;
        private Context context;
        private ProgressDialog progressDialog;
        private String oldDir;
        private String newDir;

        public MovePackageTask(Context context, String from, String to) {
            this.context = context;
            oldDir = from;
            newDir = to;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog stays up for the whole move, so the user can't act while
            // files are copied.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.package_move_prompt);
            progressDialog.setMessage(R.string.package_moving);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String oldPath = oldDir + "/kkyuwen/";
            long oldDirSize = AppUtils.getFileSize(new File(oldPath));

            // 目标目录除数据大小外还需预留 64MB 空间
            long newDirAvailable = AppUtils.getAvailableSize(newDir);
            // The target must have more than the folder size plus 64MB free; for a 200MB folder it
            // needs over 264MB, and exactly 264MB still gives RESULT_NO_SPACE because the test is
            // <=.
            if (newDirAvailable <= oldDirSize
                    + 67108864L) {
                return Integer.valueOf(RESULT_NO_SPACE);
            }

            String newPath = newDir + "/kkyuwen/";
            // Any existing kkyuwen folder on the target is deleted first, so the copy doesn't mix
            // with older files.
            AppUtils.deleteRecursively(new File(newPath));
            boolean copyResult = AppUtils.copyDirectory(oldPath, newPath);
            if (copyResult) {
                // The old folder is deleted only after the copy reports success; on failure it is
                // kept and the move returns RESULT_FAILED.
                AppUtils.deleteRecursively(new File(oldPath));
                return Integer.valueOf(RESULT_SUCCESS);
            }
            return Integer.valueOf(RESULT_FAILED);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Runs on the UI thread; the dialog is dismissed before the result toast is shown.
            progressDialog.dismiss();
            switch ((Integer) result) {
                case RESULT_NO_SPACE:
                    Toast.makeText(context, R.string.move_target_storage_not_enough,
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_FAILED:
                    Toast.makeText(context, R.string.move_package_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_SUCCESS:
                    Toast.makeText(context, R.string.move_package_successful,
                            Toast.LENGTH_SHORT).show();

                    // On success the new root is saved, UserManager's cache dir is set to an empty
                    // string, the path label is refreshed through the enclosing activity, and a
                    // self_restart broadcast is sent so the rest of the app can restart.
                    SettingDao.setSdcardPath(context, newDir);
                    UserManager.setCacheDir("");
                    refreshSdcardPath();

                    Intent restartIntent = new Intent(
                            "com.kk.kkyuwen.action.broadcast_self_restart");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            restartIntent);
                    break;

                default:
                    // Any other result code reaches the debug helper.
                    DebugUtils.throwIfDebuggable();
                    break;
            }
        }
    }

    @Override
    public void onPathSelected(String oldDir, String newDir) {
        if (TextUtils.isEmpty(oldDir)
                || TextUtils.isEmpty(newDir)
                || oldDir.equals(newDir)) {
            return;
        }

        if (isDownloading() || isDeleting()) {
            Toast.makeText(DownloadActivity.this,
                    R.string.move_in_downloading_deleting_prompt,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.move_package_prompt);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new DownloadCloseClickListener(this, dialog));
        // The positive listener receives both roots; the move itself starts from that listener
        // when the user confirms.
        dialog.setPositiveListener(new DownloadTaskClickListener(this,
                dialog, oldDir, newDir));
        dialog.show();
    }

    /**
     * True when DownloadHelper lists any active download, for any of the packages.
     */
    public boolean isDownloading() {
        return DownloadHelper.getActiveNames().size() > 0;
    }

    /**
     * True when DownloadHelper lists any package being deleted.
     */
    public boolean isDeleting() {
        return DownloadHelper.getDeletingNames().size() > 0;
    }

    /**
     * Mobile data is checked before plain connectivity, so on a mobile connection the user is
     * always asked first. Without mobile data but with a connection, a download starts only if the
     * package isn't already downloading and there is enough space. The row is then repainted by
     * the download_start broadcast and not here.
     */
    public void downloadPackage(String packageName) {
        if (NetworkStateChecker.isMobile(this)) {
            // 通过流量再下载需要显示警告对话框
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getDownloadPromptRes(packageName));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadOkClickListener(this,
                    dialog));
            dialog.setPositiveListener(new DownloadAddClickListener(this,
                    packageName, dialog));
            dialog.show();
        } else if (NetworkStateChecker.isNetworkConnected(this)) {
            if (!DownloadHelper.isDownloading(packageName)
                    && AppUtils.checkDownloadSpace(this, packageName)) {
                DownloadHelper.download(this, packageName, false);
            }
        } else {
            Toast.makeText(this, R.string.without_network_to_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Upgrades go through the same download call as a fresh download, with the same mobile-data
     * prompt and space checks, but with upgrade wording in the dialog.
     */
    public void upgradePackage(String packageName) {
        if (NetworkStateChecker.isMobile(this)) {
            // 通过流量再下载需要显示警告对话框
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getUpgradePromptRes(packageName));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadCancelClickListener(this,
                    dialog));
            dialog.setPositiveListener(new DownloadAddBookClickListener(this,
                    packageName, dialog));
            dialog.show();
        } else if (NetworkStateChecker.isNetworkConnected(this)) {
            if (!DownloadHelper.isDownloading(packageName)
                    && AppUtils.checkDownloadSpace(this, packageName)) {
                DownloadHelper.download(this, packageName, false);
            }
        } else {
            Toast.makeText(this, R.string.without_network_to_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like downloadPackage, except that the row is set to downloading right away, reusing the
     * stored percentage, so the last progress shows before the first step broadcast arrives.
     */
    public void continuePackage(String packageName) {
        if (NetworkStateChecker.isMobile(this)) {
            // 通过流量再下载需要显示警告对话框
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getContinuePromptRes(packageName));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadDismissClickListener(this,
                    dialog));
            dialog.setPositiveListener(new DownloadAddAndNotifyClickListener(this,
                    packageName, dialog));
            dialog.show();
        } else if (NetworkStateChecker.isNetworkConnected(this)) {
            if (!DownloadHelper.isDownloading(packageName)
                    && AppUtils.checkDownloadSpace(this, packageName)) {
                DownloadHelper.download(this, packageName, false);
                updatePackageState(packageName, STATE_DOWNLOADING);
            }
        } else {
            Toast.makeText(this, R.string.without_network_to_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the mobile-data download prompt for a package name; for any other name resid stays 0
     * unless the debug helper throws.
     */
    private int getDownloadPromptRes(String packageName) {
        int resid = 0;
        if (packageName.equals("voice")) {
            resid = R.string.mobiledata_download_voice_package;
        } else if (packageName.equals("detail_yuwen")) {
            resid = R.string.mobiledata_download_zici_detail_package;
        } else if (packageName.equals("movie")) {
            resid = R.string.mobiledata_download_movie_package;
        } else {
            DebugUtils.throwIfDebuggableWithMessage(packageName);
        }
        return resid;
    }

    /**
     * Chooses the mobile-data upgrade prompt for a package name, falling back to 0 in the same
     * way.
     */
    private int getUpgradePromptRes(String packageName) {
        int resid = 0;
        if (packageName.equals("voice")) {
            resid = R.string.mobiledata_upgrade_voice_package;
        } else if (packageName.equals("detail_yuwen")) {
            resid = R.string.mobiledata_upgrade_zici_detail_package;
        } else if (packageName.equals("movie")) {
            resid = R.string.mobiledata_upgrade_movie_package;
        } else {
            DebugUtils.throwIfDebuggableWithMessage(packageName);
        }
        return resid;
    }

    /**
     * Chooses the mobile-data continue prompt for a package name, falling back to 0 in the same
     * way.
     */
    private int getContinuePromptRes(String packageName) {
        int resid = 0;
        if (packageName.equals("voice")) {
            resid = R.string.mobiledata_download_voice_package_continue;
        } else if (packageName.equals("detail_yuwen")) {
            resid = R.string.mobiledata_download_zici_detail_package_continue;
        } else if (packageName.equals("movie")) {
            resid = R.string.mobiledata_download_movie_package_continue;
        } else {
            DebugUtils.throwIfDebuggableWithMessage(packageName);
        }
        return resid;
    }

    /**
     * Stores the given percentage in the per-package int field; packageName must not be null,
     * because equals is called on it.
     */
    private void setPackageProgress(String packageName, int value) {
        if (packageName.equals("voice")) {
            voiceState = value;
        } else if (packageName.equals("detail_yuwen")) {
            detailState = value;
        } else if (packageName.equals("movie")) {
            movieState = value;
        } else {
            DebugUtils.throwIfDebuggableWithMessage(packageName);
        }
    }

    /**
     * Resets a package's progress to -1, so its step text shows nothing on the next downloading
     * repaint.
     */
    private void clearPackageProgress(String packageName) {
        if (packageName.equals("voice")) {
            voiceState = -1;
        } else if (packageName.equals("detail_yuwen")) {
            detailState = -1;
        } else if (packageName.equals("movie")) {
            movieState = -1;
        } else {
            DebugUtils.throwIfDebuggableWithMessage(packageName);
        }
    }

    /**
     * Routes a new state to the matching row; any unknown name reaches the debug helper and no row
     * changes.
     */
    final void updatePackageState(String packageName, int newState) {
        if (packageName.equals("voice")) {
            updateVoiceRow(newState);
        } else if (packageName.equals("detail_yuwen")) {
            updateDetailRow(newState);
        } else if (packageName.equals("movie")) {
            updateMovieRow(newState);
        } else {
            DebugUtils.throwIfDebuggableWithMessage(packageName);
        }
    }

    // </editor-fold>

    // <editor-fold desc="删除操作">
    private void showDeleteConfirm(int messageId, final String packageName) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(messageId);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new DownloadCloseDialogClickListener(this, dialog));
        dialog.setPositiveListener(new DownloadBookClickListener(this,
                packageName, dialog));
        dialog.show();
    }
    // </editor-fold>
}
