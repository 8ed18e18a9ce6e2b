package com.kk.kkyuwen;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.download.FileDownloadReceiver;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.cache.DictDatabase;
import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.movie.MovieDatabase;
import com.kk.kkyuwen.db.voice.VoiceDatabase;
import com.kk.kkyuwen.db.zidian.ZiDatabase;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.log.CrashHandler;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.util.CallStateMonitor;
import com.kk.kkyuwen.util.UserManager;

/**
 * The process's Application: sets up what the rest of the app reads before anything else runs.
 */
public class DictApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserManager.dictApplication = this;
        UserManager.application = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            UserManager.appVersionName = info.versionName;
            UserManager.appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            UserManager.appVersionName = "";
        }
        UserManager.phoneStateMonitor = CallStateMonitor.getInstance(this);
        Analytics.init(this);
        // Crash reports go to <data folder>/crash/ before the previous handler runs; installed
        // once per process.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, current));
        }
        // BasicRequest takes this queue through getInitializedQueue.
        RequestQueueManager.getQueue(this);
        // The collection library gets its item factory here, so favorites load before any login
        // screen runs.
        SyncHelper.getInstance(this);
        // The event page and the ads ask for a file with this broadcast, sent within the app.
        registerReceiver(new FileDownloadReceiver(), new IntentFilter(FileDownloadReceiver.ACTION),
                RECEIVER_NOT_EXPORTED);
        // DownloadActivity moved the data folder to another storage
        LocalBroadcastManager.getInstance(this).registerReceiver(new SelfRestartReceiver(),
                new IntentFilter("com.kk.kkyuwen.action.broadcast_self_restart"));
    }

    /**
     * The app comes back on the new data path: the databases open on the old folder close (each
     * opens again from the new one) and the launcher activity starts anew in a cleared task.
     */
    private class SelfRestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BookDatabase.closeAll();
            DictDatabase.getInstance().close();
            ZiDatabase.getInstance().close();
            DetailDatabase.getInstance().close();
            MovieDatabase.getInstance().close();
            VoiceDatabase.getInstance().close();
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
    }
}
