/*
 * Runs the launch screen: it shows either a first-run guide or the normal splash with an ad, and
 * meanwhile checks that the bundled book, word and character databases exist and match their
 * expected values. onCreate posts MSG_START, and the main-thread SplashHandler then builds the
 * view and starts DatabaseUpdateThread. That thread copies any database that is missing or differs
 * from its asset and verifies it, then reports each outcome back to the handler as a message code.
 * The handler and the ad callbacks are the only code that touches guildView and splashView. The
 * hasResumed flag is shared by the lifecycle methods and the ad callbacks to hold back the ready
 * step until the screen is in the foreground.
 */
package com.kk.kkyuwen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.kk.kkads.ads.splash.SplashAd;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.cache.DictDatabase;
import com.kk.kkyuwen.db.zidian.ZiDatabase;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FileChecksum;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.SplashGuildView;
import com.kk.kkyuwen.view.SplashView;
import com.kk.shell.core.ShellHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SplashActivity extends Activity implements SplashAd.SplashAdListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_GUIDE = 1;
    public static final int STATE_SPLASH = 2;

    /**
     * Message codes that DatabaseUpdateThread and startSplashFlow send to SplashHandler; each
     * selects the failure or success text shown on the guide or splash view.
     */
    private static final int MSG_SDCARD_MISSING = 1;
    private static final int MSG_SDCARD_FULL = 2;
    private static final int MSG_UPDATE_REBOOT = 3;
    private static final int MSG_DATA_FAILED = 4;
    private static final int MSG_BOOK_DONE = 5;
    private static final int MSG_ALL_DONE = 6;
    private static final int MSG_START = 7;

    /**
     * Each database has a pair of assets: the .db file is copied out, and the .info file holds a
     * decimal number that the copy must match.
     */
    private static final String BOOK_DB_NAME = "book.db";
    private static final String BOOK_INFO_NAME = "book.info";

    private static final String CIKU_DB_NAME = "ciku_yuwen.db";
    private static final String CIKU_INFO_NAME = "ciku_yuwen.info";

    private static final String ZIDIAN_DB_NAME = "zidian_yuwen.db";
    private static final String ZIDIAN_INFO_NAME = "zidian_yuwen.info";

    /**
     * Stored in the "share" preferences file; it is absent on first run, so it reads as true until
     * saveFirstRun(false) writes it.
     */
    private static final String KEY_IS_FIRST = "isFirst";

    private static final String PREFS_NAME = "share";

    private Context context;
    private ViewGroup contentView;
    private ViewGroup splashContainer;
    private TextView skipView;
    private SplashView splashView;
    private SplashGuildView guildView;
    /**
     * Created in onCreate on the main thread, so messages posted from the worker thread are
     * handled on the UI thread.
     */
    private SplashHandler handler;
    /**
     * Written only inside SplashHandler, so it is read and written on the UI thread alone;
     * MSG_ALL_DONE reads it to choose between success and failure text.
     */
    private boolean updateFailed;
    /**
     * Two-step gate shared by onResume, onPause, onSplashReady and onAdDismissed: the ready step
     * runs only when a ready signal and a foreground resume have both happened.
     */
    private boolean hasResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The theme has to be set before setContentView so that it applies to the inflated layout.
        if (AppUtils.isMiui6Plus()) {
            setTheme(R.style.Theme_darkStatus);
        }

        setContentView(R.layout.activity_splash);

        contentView = (ViewGroup) findViewById(R.id.content_view);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);

        handler = new SplashHandler();
        // Delays the flow by DELAY_MILLIS (300 ms), so the view and database work begin after the
        // first frame of the layout has been drawn.
        handler.sendEmptyMessageDelayed(MSG_START, DELAY_MILLIS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        Analytics.onResume(this);
        Analytics.onEvent(this, "true_activity_resume");
        Analytics.onEvent(this, "splash_resume");

        if (AppUtils.isMiui6Plus()) {
            setMiuiStatusBar(true);
            try {
                // Walks the decor view tree (child 0, then its child 1, then that one's child 0)
                // to reach the content view; any cast or null failure on that path is caught and
                // ignored.
                View vg = ((ViewGroup) ((ViewGroup)
                        ((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(1)).getChildAt(0);
                if (vg != null) {
                    vg.setFitsSystemWindows(true);
                }
            } catch (Exception e) {

            }
        }

        // Restarts the guide music that onStop stopped, but only in guide mode and only if it is
        // not already playing.
        if (guildView != null && !guildView.isMusicPlaying()) {
            guildView.playMusic();
        }

        // Example: if the ad is dismissed while the activity is paused, onAdDismissed sets
        // hasResumed to true; on the next resume this branch sees true and runs onSplashReady. On
        // an ordinary resume the flag is false here, because onPause cleared it.
        if (hasResumed) {
            onSplashReady();
        }
        hasResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        Analytics.onPause(this);
        // Clearing the flag makes a ready signal that arrives while paused wait for the next
        // onResume.
        hasResumed = false;
    }

    @SuppressWarnings("unchecked")
    private void setMiuiStatusBar(boolean darkStatusBarTheme) {
        if (AppUtils.isMiui6Plus()) {
            Window window = getWindow();
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                int transparentFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);
                Method m = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkStatusBarTheme) {
                    m.invoke(window, transparentFlag, transparentFlag);
                    m.invoke(window, 0, darkModeFlag);

                } else {
                    m.invoke(window, transparentFlag | darkModeFlag, transparentFlag | darkModeFlag);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Hands the base context to ShellHandler as soon as it is attached, before onCreate runs.
        ShellHandler.attach(newBase);
    }

    /**
     * Builds exactly one of guildView or splashView and only then checks storage. That order
     * matters because every handler branch uses one of these views. Only the normal splash
     * requests an ad.
     */
    private void startSplashFlow() {
        boolean isFirst = isFirstLaunch(context);
        if (isFirst) {
            // The flag is cleared as soon as the guide is shown, so the guide appears only on the
            // first launch, even if this launch is cut short.
            saveFirstRun(false);
            guildView = new SplashGuildView(this);
            contentView.addView(guildView);
            guildView.playMusic();
        } else {
            splashView = new SplashView(this);
            contentView.addView(splashView);
            loadAd();
        }

        // At most one of these three paths runs. When storage is missing or has less than 64 MiB
        // (67,108,864 bytes) free, no database work starts and a failure message goes straight to
        // the handler.
        if (!AppUtils.isSdCardMounted()) {
            handler.sendEmptyMessage(MSG_SDCARD_MISSING);
            Analytics.onEventWithOne(this, "splash_update_database",
                    "splash_key_result", "splash_value_without_sdcard");
        } else if (AppUtils.getCacheAvailableSize(this) < 64 * 1024 * 1024) {
            handler.sendEmptyMessage(MSG_SDCARD_FULL);
            Analytics.onEventWithOne(this, "splash_update_database",
                    "splash_key_result", "splash_value_sdcard_full");
        } else {
            DatabaseUpdateThread updateThread = new DatabaseUpdateThread();
            updateThread.start();
        }
    }

    /**
     * Defaults to true when the key has never been written, so a fresh install counts as a first
     * launch.
     */
    public static boolean isFirstLaunch(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getBoolean(KEY_IS_FIRST, true);
    }

    private void saveFirstRun(boolean value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_IS_FIRST, value);
        editor.apply();
    }

    @Override
    protected void onStop() {
        // Stops the guide music when the activity leaves the screen; onResume starts it again.
        if (guildView != null) {
            guildView.stopMusic();
        }
        super.onStop();
    }

    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A null splashView means guide mode, because startSplashFlow creates one view or the
            // other before any message can arrive.
            switch (msg.what) {
                case MSG_START: {
                    startSplashFlow();
                    break;
                }
                case MSG_BOOK_DONE: {
                    if (splashView == null) {
                        // Clears any earlier failure flag in guide mode once the book database is
                        // ready, so a later MSG_ALL_DONE can show success.
                        updateFailed = false;
                        guildView.setUpdateCompleteBook(true);
                    }
                    break;
                }
                case MSG_DATA_FAILED: {
                    if (splashView == null) {
                        guildView.setUpdateCompleteAllData(false);
                        guildView.setFailedPrompt(R.string.splash_update_failed);
                        guildView.setFailedReason(R.string.splash_sdcard_reboot);
                    } else {
                        splashView.setUpdateComplete(false);
                        splashView.setFailedPrompt(R.string.splash_update_failed);
                        splashView.setFailedReason(R.string.splash_sdcard_reboot);
                    }
                    break;
                }
                case MSG_ALL_DONE: {
                    if (splashView == null) {
                        if (!updateFailed) {
                            guildView.setUpdateCompleteAllData(true);
                        } else {
                            guildView.setUpdateCompleteAllData(false);
                            guildView.setFailedPrompt(R.string.splash_update_failed);
                            guildView.setFailedReason(R.string.splash_sdcard_reboot);
                        }
                    } else {
                        if (!updateFailed) {
                            splashView.setUpdateComplete(true);
                        } else {
                            splashView.setUpdateComplete(false);
                            splashView.setFailedPrompt(R.string.splash_update_failed);
                            splashView.setFailedReason(R.string.splash_sdcard_reboot);
                        }
                    }
                    break;
                }
                case MSG_SDCARD_MISSING: {
                    updateFailed = true;
                    if (splashView == null) {
                        guildView.setUpdateCompleteBook(false);
                        guildView.setUpdateCompleteAllData(false);
                        guildView.setFailedPrompt(R.string.splash_open_failed);
                        guildView.setFailedReason(R.string.splash_sdcard_notfound);
                    } else {
                        splashView.setUpdateComplete(false);
                        splashView.setFailedPrompt(R.string.splash_open_failed);
                        splashView.setFailedReason(R.string.splash_sdcard_notfound);
                    }
                    break;
                }
                case MSG_SDCARD_FULL: {
                    updateFailed = true;
                    // Unlike the other branches, this one checks each view for null before using
                    // it.
                    if (guildView != null) {
                        guildView.setUpdateCompleteBook(false);
                        guildView.setUpdateCompleteAllData(false);
                        guildView.setFailedPrompt(R.string.splash_update_failed);
                        guildView.setFailedReason(R.string.splash_sdcard_full);
                    } else if (splashView != null) {
                        splashView.setUpdateComplete(false);
                        splashView.setFailedPrompt(R.string.splash_update_failed);
                        splashView.setFailedReason(R.string.splash_sdcard_full);
                    }
                    break;
                }
                case MSG_UPDATE_REBOOT: {
                    updateFailed = true;
                    if (splashView == null) {
                        guildView.setUpdateCompleteBook(false);
                        guildView.setFailedPrompt(R.string.splash_update_failed);
                        guildView.setFailedReason(R.string.splash_sdcard_reboot);
                    } else {
                        splashView.setUpdateComplete(false);
                        splashView.setFailedPrompt(R.string.splash_update_failed);
                        splashView.setFailedReason(R.string.splash_sdcard_reboot);
                    }
                    break;
                }
                default: {
                    // An unknown message code is only acted on when the app is debuggable.
                    DebugUtils.throwIfDebuggableWithCode(msg.what);
                    break;
                }
            }
        }
    }

    /**
     * Runs the database checks in a fixed order (book, then word list, then character dictionary)
     * and stops at the first failure. Each result is posted to the handler. UserManager.syncStatus
     * is set to 1 only when all three pass, and to 2 when the second or third check fails.
     */
    private class DatabaseUpdateThread extends Thread {
        @Override
        public void run() {
            super.run();

            // 调试模式下删除旧数据库
            deleteOldDatabases();

            // 检查教材
            if (!checkBookDatabase()) {
                handler.sendEmptyMessage(MSG_UPDATE_REBOOT);
                Analytics.onEventWithOne(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_update_failed");
                return;
            } else {
                handler.sendEmptyMessage(MSG_BOOK_DONE);
                Analytics.onEventWithOne(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_succ");
            }

            // 检查词库
            if (!checkCikuDatabase()) {
                handler.sendEmptyMessage(MSG_DATA_FAILED);
                UserManager.syncStatus = 2;
                Analytics.onEventWithOne(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_update_failed");
                return;
            }

            // 检查字典表
            if (!checkZidianDatabase()) {
                handler.sendEmptyMessage(MSG_DATA_FAILED);
                UserManager.syncStatus = 2;
                Analytics.onEventWithOne(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_update_failed");
            } else {
                handler.sendEmptyMessage(MSG_ALL_DONE);
                UserManager.syncStatus = 1;
                Analytics.onEventWithOne(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_succ");
            }
        }

        /**
         * Copies the asset again when the database is missing or its size differs from the number
         * in book.info, then computes the CRC of the file and compares it with that same number. A
         * CRC mismatch deletes the file and returns false, and so does a failed copy, so no
         * unverified file is left in place.
         */
        private boolean checkBookDatabase() {
            boolean bSucc = false;
            BookDatabase database = BookDatabase.forName("");
            String dbFileFullName = database.getDictPath()
                    + database.getDbFileName();
            long lDatabaseSize = readCrcFromAsset(BOOK_INFO_NAME);

            // 判断是否需要拷贝数据文件
            if (database.isDatabaseExist()) {
                if (database.getFileSize() != lDatabaseSize) {
                    // Closes the open database before its file is replaced by the copy.
                    database.close();
                    bSucc = copyAssetWithRetry(BOOK_DB_NAME, dbFileFullName);
                } else {
                    bSucc = true;
                }
            } else {
                bSucc = copyAssetWithRetry(BOOK_DB_NAME, dbFileFullName);
            }
            if (bSucc) {
                long crc = FileChecksum.computeFileCrc(dbFileFullName);
                if (crc != lDatabaseSize) {
                    Analytics.onEventWithOne(SplashActivity.this,
                            "splash_update_database_crc32", "splash_key_result",
                            "splash_value_update_crc_error");
                    AppUtils.deleteFile(dbFileFullName);
                    bSucc = false;
                }
            } else {
                AppUtils.deleteFile(dbFileFullName);
            }
            return bSucc;
        }

        /**
         * Follows the same copy-and-verify steps as checkBookDatabase, using DictDatabase and the
         * ciku assets.
         */
        private boolean checkCikuDatabase() {
            boolean bSucc = false;
            DictDatabase database = DictDatabase.getInstance();
            String dbFileFullName = database.getDictDir()
                    + database.getDbName();
            long lDatabaseSize = readCrcFromAsset(CIKU_INFO_NAME);

            // 判断是否需要拷贝数据文件
            if (database.isDbExists()) {
                if (database.getDbSize() != lDatabaseSize) {
                    database.close();
                    bSucc = copyAssetWithRetry(CIKU_DB_NAME, dbFileFullName);
                } else {
                    bSucc = true;
                }
            } else {
                bSucc = copyAssetWithRetry(CIKU_DB_NAME, dbFileFullName);
            }
            if (bSucc) {
                long crc = FileChecksum.computeFileCrc(dbFileFullName);
                if (crc != lDatabaseSize) {
                    Analytics.onEventWithOne(SplashActivity.this,
                            "splash_update_database_crc32", "splash_key_result",
                            "splash_value_update_crc_error");
                    AppUtils.deleteFile(dbFileFullName);
                    bSucc = false;
                }
            } else {
                AppUtils.deleteFile(dbFileFullName);
            }
            return bSucc;
        }

        /**
         * Follows the same copy-and-verify steps as checkBookDatabase, using ZiDatabase and the
         * zidian assets.
         */
        private boolean checkZidianDatabase() {
            boolean bSucc = false;
            ZiDatabase database = ZiDatabase.getInstance();
            String dbFileFullName = database.getDictDir()
                    + database.getDbName();
            long lDatabaseSize = readCrcFromAsset(ZIDIAN_INFO_NAME);

            // 判断是否需要拷贝数据文件
            if (database.isDbExists()) {
                if (database.getDbSize() != lDatabaseSize) {
                    database.close();
                    bSucc = copyAssetWithRetry(ZIDIAN_DB_NAME, dbFileFullName);
                } else {
                    bSucc = true;
                }
            } else {
                bSucc = copyAssetWithRetry(ZIDIAN_DB_NAME, dbFileFullName);
            }

            if (bSucc) {
                long crc = FileChecksum.computeFileCrc(dbFileFullName);
                if (crc != lDatabaseSize) {
                    Analytics.onEventWithOne(SplashActivity.this,
                            "splash_update_database_crc32", "splash_key_result",
                            "splash_value_update_crc_error");
                    AppUtils.deleteFile(dbFileFullName);
                    bSucc = false;
                }
            } else {
                AppUtils.deleteFile(dbFileFullName);
            }
            return bSucc;
        }

        /**
         * Only in a debuggable build, deletes all three database files so the checks that follow
         * copy fresh ones from the assets.
         */
        private void deleteOldDatabases() {
            if (DebugUtils.isDebuggable()) {
                ZiDatabase ziDatabase = ZiDatabase.getInstance();
                String strFile = ziDatabase.getDictDir()
                        + ziDatabase.getDbName();
                File file = new File(strFile);
                if (file.exists()) {
                    file.delete();
                }
                BookDatabase bookDatabase = BookDatabase.forName("");
                strFile = bookDatabase.getDictPath()
                        + bookDatabase.getDbFileName();
                File file2 = new File(strFile);
                if (file2.exists()) {
                    file2.delete();
                }
                DictDatabase ciku = DictDatabase.getInstance();
                strFile = ciku.getDictDir() + ciku.getDbName();
                File file3 = new File(strFile);
                if (file3.exists()) {
                    file3.delete();
                }
            }
        }

        /**
         * Reads the whole asset into a buffer sized by available() and parses the text as a
         * decimal long. An IOException is reported to Analytics and the method returns 0.
         */
        private long readCrcFromAsset(String path) {
            byte[] buffer = null;
            try {
                InputStream in = getAssets().open(path);

                int length = in.available();
                buffer = new byte[length];
                in.read(buffer);
                in.close();
            } catch (IOException e) {
                // Element 0 of a new Throwable's stack is this method, so the report records the
                // file and line where the error was caught.
                StackTraceElement trace = (new Throwable()).getStackTrace()[0];
                Analytics.onErrorReport(trace.getFileName() + ":"
                        + trace.getLineNumber(), e.toString());
                return 0;
            }
            return Long.parseLong(new String(buffer));
        }

        /**
         * Tries the copy at most twice. When the first attempt fails, an analytics event records
         * whether the second attempt succeeded or failed.
         */
        private boolean copyAssetWithRetry(String strAssetFileName,
                                           String strDstFileName) {
            if (!copyAssetToFile(strAssetFileName, strDstFileName)) {
                // 拷贝失败，重试一次
                if (!copyAssetToFile(strAssetFileName, strDstFileName)) {
                    Analytics.onEventWithOne(SplashActivity.this,
                            "splash_update_database_update", "splash_key_result",
                            "splash_value_update_repeat_failed");
                    return false;
                } else {
                    Analytics.onEventWithOne(SplashActivity.this,
                            "splash_update_database_update", "splash_key_result",
                            "splash_value_update_repeat_succ");
                }
            }

            return true;
        }

        /**
         * Deletes any existing destination file, then streams the asset in 64 KiB chunks. Returns
         * true only when the streams closed without an IOException.
         */
        private boolean copyAssetToFile(String strAssetFileName,
                                        String strDstFileName) {
            boolean bSucc = false;

            // 删除已有的目的文件
            File file = new File(strDstFileName);
            if (!removeExistingFile(file)) {
                return false;
            }

            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                // 打开assets下面的文件
                bis = new BufferedInputStream(getAssets()
                        .open(strAssetFileName), 256 * 1024);

                // 打开目标文件
                bos = new BufferedOutputStream(
                        new FileOutputStream(file), 64 * 1024);

                // 进行数据拷贝
                byte[] byteBuffer = new byte[64 * 1024];
                int nRead;

                // read returns -1 at end of stream, which ends the loop.
                while ((nRead = bis.read(byteBuffer)) > 0) {
                    bos.write(byteBuffer, 0, nRead);
                }

                // 关闭文件
                bis.close();
                bos.close();

                bSucc = true;

            } catch (IOException e) {
                StackTraceElement trace = (new Throwable()).getStackTrace()[0];
                Analytics.onErrorReport(trace.getFileName() + ":"
                        + trace.getLineNumber(), e.toString());

                bSucc = false;
            } finally {
                // On the exception path these close whatever streams were opened; on success they
                // run after the explicit closes.
                AppUtils.closeQuietly(bis);
                AppUtils.closeQuietly(bos);
            }

            return bSucc;
        }

        /**
         * Returns true when the file is absent or has been removed. When a plain delete fails, it
         * tries renaming the file and then deleting it, and it logs an event if that also fails.
         */
        private boolean removeExistingFile(File file) {
            if (file.exists()) {
                if (file.delete()) {
                    return true;
                }
                if (!renameAndDelete(file)) {
                    Analytics.onEventWithOne(SplashActivity.this,
                            "splash_update_database_delete", "splash_key_result",
                            "splash_value_update_delete_failed");
                    return false;
                }
            }
            return true;
        }

        public boolean renameAndDelete(File file) {
            // The temporary name is the current time in milliseconds, placed in the same
            // directory, so the rename does not move the file to another directory.
            String path = file.getParent() + File.separator
                    + System.currentTimeMillis();
            File newFile = new File(path);
            if (!file.renameTo(newFile)) {
                return false;
            }
            if (!newFile.delete()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Delay before MSG_START is handled, in milliseconds.
     */
    private static final long DELAY_MILLIS = 300;

    private void loadAd() {
        // The 5000 here matches the countdown that onAdShown first displays, 5 seconds.
        new SplashAd(this, splashContainer, skipView, "yuwen",
                "<AD_APP_ID>", "<AD_APP_KEY>", "<AD_PLACEMENT_ID>",
                AppUtils.getChannel(this), this, 5000);
    }

    /**
     * The first of the two ready signals only sets the flag; the second hides the skip label and
     * marks the splash ready. onAdDismissed uses the same gate.
     */
    private void onSplashReady() {
        if (hasResumed) {
            skipView.setVisibility(View.GONE);
            if (splashView != null) {
                splashView.markReady();
            }
        } else {
            hasResumed = true;
        }
    }

    @Override
    public void onAdShown() {
        // Hides whichever launch view exists and shows the ad container, with the skip label
        // starting at 5.
        if (guildView != null) {
            guildView.setVisibility(View.INVISIBLE);
        }
        if (splashView != null) {
            splashView.setVisibility(View.INVISIBLE);
        }
        splashContainer.setVisibility(View.VISIBLE);
        skipView.setText(String.format(getResources().getString(
                R.string.splash_click_to_skip_format), Integer.valueOf(5)));
        skipView.setVisibility(View.VISIBLE);
    }

    /**
     * Without an ad, the dynamic splash shows if there is one, then marks ready regardless of the
     * foreground state. Guide mode is left as is.
     */
    @Override
    public void onAdFailed(int reason) {
        if (splashView != null) {
            // Only the normal splash has a dynamic loader; in guide mode nothing happens here.
            new DynamicSplashLoader(this, splashContainer, splashView).load();
        }
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissed() {
        if (hasResumed) {
            skipView.setVisibility(View.GONE);
            if (splashView != null) {
                splashView.markReady();
            }
        } else {
            hasResumed = true;
        }
    }

    @Override
    public void onAdTick(long second) {
        // The tick value is divided by 1000 and rounded, so 4600 shows as 5 and 4400 shows as 4.
        skipView.setText(String.format(getResources().getString(
                R.string.splash_click_to_skip_format),
                Integer.valueOf(Math.round(second / 1000f))));

    }

    @Override
    public void onAdDownloadRequest(String packageName) {
        // Passes the package name from the ad to AppUtils.broadcastDownload.
        AppUtils.broadcastDownload(this, packageName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

}
