package com.kk.kkyuwen;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.download.FileDownloadReceiver;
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
    }
}
