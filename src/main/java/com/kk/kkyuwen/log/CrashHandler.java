/*
 * Uncaught-exception handler that writes a crash report to a crash folder under the app's cache
 * directory, then passes the exception on. The report joins a device, app and memory summary from
 * buildDeviceReport with the stack traces from formatStackTrace, and is saved as a .txt file.
 * Failures while reporting are printed and swallowed, so the crash still reaches the previous
 * handler. If there is none, the process is killed.
 */
package com.kk.kkyuwen.log;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was in place before this one. It receives each exception after the report
     * step and may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;
    private static final String TXT_SUFFIX = ".txt";
    private static final String NEW_LINE = "\n";

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Printed first, so the trace reaches the log even if building or writing the report
        // fails.
        ex.printStackTrace();

        try {
            // A report is written only while external storage is mounted; otherwise the exception
            // goes straight to the handoff below.
            if (AppUtils.isSdCardMounted()) {
                String builder = buildDeviceReport(context) + formatStackTrace(ex);

                // The folder name is appended directly to getCacheDir, so that path is expected to
                // end with a separator.
                String bugReportPath = UserManager.getCacheDir() + "crash/";
                File path = new File(bugReportPath);
                // Creates the crash folder and any missing parents on first use.
                if (!path.exists()) {
                    path.mkdirs();
                }
                String bugReportName = createLogFileName();
                writeToFile(builder, bugReportPath + bugReportName);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        // Chaining to the earlier handler keeps the platform's normal crash handling. Without one,
        // the process ends itself.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Prints the throwable's trace, then each cause in turn down to the root, into one string.
     * Returns an empty string if printing throws.
     */
    private String formatStackTrace(final Throwable throwable) {
        String stackTrace = "";
        StringWriter info = null;
        PrintWriter printer = null;
        try {
            info = new StringWriter();
            printer = new PrintWriter(info);
            throwable.printStackTrace(printer);
            Throwable cause = throwable.getCause();
            // A line break separates the top trace from the cause traces, and is added only when a
            // cause exists.
            if (cause != null) {
                printer.append(NEW_LINE);
            }
            while (cause != null) {
                cause.printStackTrace(printer);
                cause = cause.getCause();
            }
            stackTrace = info.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Closing the PrintWriter also closes the StringWriter beneath it; the text has
            // already been copied into stackTrace.
            if (printer != null) {
                printer.close();
            }
        }
        return stackTrace;
    }

    /**
     * Builds the plain-text head of the report: a timestamp line, then SystemInfo, MachineInfo,
     * AppInfo and StatusInfo sections. Each section is a title followed by one line per value,
     * ending with a blank line.
     */
    private String buildDeviceReport(Context context) {

        // Epoch milliseconds, followed in parentheses by the current local date and time.
        String head = "# " + String.valueOf(System.currentTimeMillis()) + "(" + getCurrentTimestamp() + ")";

        String systemInfoHead = "SystemInfo:";
        String androidVersion = "Android Version: " + android.os.Build.VERSION.RELEASE + ""
                + android.os.Build.VERSION.SDK_INT + ")";
        String display = "Display: " + android.os.Build.DISPLAY;
        String fingerPrint = "FingerPrint: " + android.os.Build.FINGERPRINT;
        String type = "Type: " + android.os.Build.TYPE;
        String buildTime = "BuildTime: " + String.valueOf(android.os.Build.TIME) + "("
                + formatTimestamp(android.os.Build.TIME) + ")";

        String machineInfoHead = "MachineInfo: ";
        String model = "Model: " + android.os.Build.MODEL;
        String manufacturer = "Manufacturer: " + android.os.Build.MANUFACTURER;
        String deviceId = "DeviceId: " + getDeviceId(context);
        String board = "Board: " + android.os.Build.BOARD;
        String device = "Device: " + android.os.Build.DEVICE;
        String cpuAbi = "" + android.os.Build.CPU_ABI;
        String hardware = "Hardware: " + android.os.Build.HARDWARE;
        String product = "Product: " + android.os.Build.PRODUCT;
        String resolution = "Resolution: " + getResolution(context);

        String appInfoHead = "AppInfo: ";
        String packageName = "PackageName: " + context.getPackageName();
        String appVersion = "App Version: " + getAppVersion();

        String statusInfoHead = "StatusInfo: ";
        // maxMemory is the heap ceiling for this VM, not the amount in use.
        long appHeapMemory = Runtime.getRuntime().maxMemory();
        long appFreeMemory = getAppMemory(context);
        long systemFreeMemory = getSystemAvailMemory(context);
        long systemTotalMemory = getSystemTotalMemory();
        long dataPartitionSize = AppUtils.getDataAvailableSize();
        long dataPartitionTotalSize = AppUtils.getDataTotalSize();
        long cachePartitionSize = AppUtils.getCacheAvailableSize(context);
        long cachePartitionTotalSize = AppUtils.getExternalTotalSize();

        // Each size line gives raw bytes and a formatted form. The heap line passes 0 as
        // formatFileSize's second argument, and the others pass 2.
        String heapMemory = "HeapSize: " + appHeapMemory + " Bytes(" + AppUtils.formatFileSize(appHeapMemory, 0) + ")";
        String memory = "AppMemory: " + appFreeMemory + " Bytes(" + AppUtils.formatFileSize(appFreeMemory, 2) + ")";
        String systemFreeMemoryStr = "SystemAvailMemory: " + systemFreeMemory + " Bytes("
                + AppUtils.formatFileSize(systemFreeMemory, 2) + ")";
        String systemTotalMemoryStr = "SystemTotalMemory: " + systemTotalMemory + " Bytes("
                + AppUtils.formatFileSize(systemTotalMemory, 2) + ")";
        String dataPartitionStr = "InnerPartitionAvail: " + dataPartitionSize + " Bytes("
                + AppUtils.formatFileSize(dataPartitionSize, 2) + ")";
        String dataPartitionTotalStr = "InnerPartitionTotal: " + dataPartitionTotalSize + " Bytes("
                + AppUtils.formatFileSize(dataPartitionTotalSize, 2) + ")";
        String cachePartitionStr = "ExternalPartitionAvail: " + cachePartitionSize + " Bytes("
                + AppUtils.formatFileSize(cachePartitionSize, 2) + ")";
        String cachePartitionTotalStr = "ExternalPartitionTotal: " + cachePartitionTotalSize + " Bytes("
                + AppUtils.formatFileSize(cachePartitionTotalSize, 2) + ")";

        return head + NEW_LINE + systemInfoHead + NEW_LINE + androidVersion + NEW_LINE + display + NEW_LINE
                + fingerPrint + NEW_LINE + type + NEW_LINE + buildTime + NEW_LINE + NEW_LINE + machineInfoHead
                + NEW_LINE + model + NEW_LINE + manufacturer + NEW_LINE + deviceId + NEW_LINE + board + NEW_LINE
                + device + NEW_LINE + cpuAbi + NEW_LINE + hardware + NEW_LINE + product + NEW_LINE + resolution
                + NEW_LINE + NEW_LINE + appInfoHead + NEW_LINE + packageName + NEW_LINE + appVersion + NEW_LINE
                + NEW_LINE + statusInfoHead + NEW_LINE + heapMemory + NEW_LINE + memory + NEW_LINE + systemFreeMemoryStr
                + NEW_LINE + systemTotalMemoryStr + NEW_LINE + dataPartitionStr + NEW_LINE + dataPartitionTotalStr
                + NEW_LINE + cachePartitionStr + NEW_LINE + cachePartitionTotalStr + NEW_LINE + NEW_LINE;
    }

    /**
     * Current local time down to milliseconds, for the report's first line.
     */
    private String getCurrentTimestamp() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        return df.format(c.getTime());
    }

    /**
     * Formats an epoch-millisecond value, here the build time, in the same pattern as the header.
     */
    private String formatTimestamp(final long timeStamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        return df.format(timeStamp);
    }

    private String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Device id as reported by the TelephonyManager system service.
        return tm.getDeviceId();
    }

    /**
     * Puts the larger dimension first, so portrait 1080x1920 and landscape 1920x1080 both give
     * 1920*1080.
     */
    private String getResolution(Context context) {

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return width >= height ? width + "*" + height : height + "*" + width;
    }

    private String getAppVersion() {
        return UserManager.appVersionName + "" + UserManager.appVersionCode + ")";
    }

    /**
     * Sums the process's Dalvik, native and other PSS figures, which Debug.MemoryInfo gives in
     * kilobytes, and scales them to bytes. For example, 40000 + 30000 + 10000 kB gives 81920000
     * bytes.
     */
    private long getAppMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only this process's pid is requested, so the result has a single entry at index 0.
        android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });

        int memSize = memoryInfo[0].dalvikPss + memoryInfo[0].nativePss + memoryInfo[0].otherPss;
        return memSize * 1024;
    }

    /**
     * availMem is the memory the system reports as available, in bytes.
     */
    private long getSystemAvailMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Reads the first line of /proc/meminfo, which holds total memory in kilobytes, and scales the
     * parsed value by 1024. An IOException leaves the result at 0.
     */
    private long getSystemTotalMemory() {
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String line = localBufferedReader.readLine();

            String[] arrayOfString = line.split("");
            initial_memory = Integer.valueOf(arrayOfString[1]) * 1024;
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    /**
     * Writes the whole report to the given path in the platform default charset, replacing any
     * existing file. An IOException is only printed.
     */
    private void writeToFile(String extraInfo, String fileName) {
        try {
            File file = new File(fileName);
            FileOutputStream os = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(extraInfo);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the report file name from the current time, formatted by df, plus the .txt suffix.
     */
    private static String createLogFileName() {
        SimpleDateFormat df = new SimpleDateFormat("");
        String time = df.format(new Date());
        return time + TXT_SUFFIX;
    }
}
