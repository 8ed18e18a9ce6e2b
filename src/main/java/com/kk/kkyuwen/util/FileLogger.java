/*
 * Forwards log calls to android.util.Log and, for the verbose, debug, info, warn and error
 * methods, also appends a formatted entry to an hourly text file in a log directory under the
 * cache path. The static initializer and setLogDirName decide whether file output is on. Each
 * level method sends the message to logcat first. If file output is on and the level passes
 * logLevel, it builds an entry of bracketed timestamp, tag and message, optionally followed by
 * stack trace lines from formatThrowable. It hands that entry to writeLogEntry, which picks the
 * hourly file, moves it aside once it reaches the size cap and appends through writeToFile. All
 * state is static and shared, and the level methods are synchronized on the class.
 */
package com.kk.kkyuwen.util;

import android.os.Environment;
import android.util.Log;

import com.kk.kkyuwen.log.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static-only utility; the private constructor below keeps it from being instantiated.
 */
public class FileLogger {
    /**
     * These values match android.util.Log's priority constants, and a level method writes to file
     * only when its own constant is greater than or equal to logLevel.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    public static final int LEVEL_ASSERT = 7;

    /**
     * File names are built as logPath + FILE_PREFIX + hour + FILE_SUFFIX, so the prefix carries
     * the path separator between directory and name.
     */
    private static final String FILE_PREFIX = "/wccp_";
    private static final String FILE_SUFFIX = ".txt";
    /**
     * Level prefix that starts each file entry, followed by a tab so the bracketed fields line up.
     */
    private static final String VERBOSE_TAG = "[verbose]" + "\t";
    private static final String DEBUG_TAG = "[debug]" + "\t";
    private static final String INFO_TAG = "[info]" + "\t";
    private static final String WARN_TAG = "[warn]" + "\t";
    private static final String ERROR_TAG = "[error]" + "\t";
    private static final String ASSERT_TAG = "[assert]" + "\t";

    private static final char OPEN_BRACKET = '[';
    private static final char CLOSE_BRACKET = ']';
    /**
     * Entries end with CRLF whatever the platform's separator, and formatThrowable ends every
     * stack trace line the same way.
     */
    private static final String LINE_SEPARATOR = "\r\n";
    private static final char TAB_CHAR = '\t';
    /**
     * Set only by the static initializer and setLogDirName; while false, the level methods still
     * log to logcat but skip the file entirely.
     */
    private static boolean enabled = false;
    /**
     * SimpleDateFormat keeps mutable state; fullTimeFormat is only used inside the
     * class-synchronized level methods, and hourFormat and timeOnlyFormat are formatted under lock
     * in writeLogEntry.
     */
    private static final SimpleDateFormat fullTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Hour granularity means every entry logged within the same clock hour goes to the same file.
     */
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HHmmss");

    /**
     * Minimum level written to file. The default lets every level method write; after
     * setLogLevel(LEVEL_WARN), info (4) skips the file while warn (5) and error (6) still write.
     */
    private static int logLevel = LEVEL_VERBOSE;

    /**
     * Monitor that guards use of the hour and time-only formatters in writeLogEntry.
     */
    public static String lock = "DEBUG_LOCK";

    /**
     * Appended directly to the cache directory path, so a replacement name must start with its own
     * separator, as the default does.
     */
    private static String logDirName = "/log";
    private static String logPath;

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * No range check is made; any value above LEVEL_ERROR stops all file output, because error is
     * the highest level that writes to file.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static String getLogDirName() {
        return logDirName;
    }

    /**
     * Repeats the static initializer's check for the new name. It recomputes logPath and turns
     * file output on only if external storage is mounted, the cache directory is writable and the
     * log directory exists or can be created. Any failed check turns file output off instead of
     * throwing.
     */
    public static void setLogDirName(String name) {
        logDirName = name;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            logPath = UserManager.getCacheDir() + logDirName;
            File rootDir = new File(UserManager.getCacheDir());
            boolean writable = rootDir.canWrite();
            if (writable && ensureDirectory(logPath)) {
                enabled = true;
            } else {
                enabled = false;
            }
        } else {
            enabled = false;
        }
    }

    private FileLogger() {
    }

    private final static int MAX_LINE_LENGTH_UNUSED = 50;

    private final static int MAX_STACK_INDENT_TABS = 5;

    /**
     * Rotation threshold in whole megabytes, compared with the truncated size computed in
     * writeLogEntry.
     */
    private final static int MAX_FILE_SIZE_MB = 128;

    static {
        // Runs after the field initializers above it, so logDirName already holds its default
        // here; it is evaluated once, when the class is loaded.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            logPath = UserManager.getCacheDir() + logDirName;
            File rootDir = new File(UserManager.getCacheDir());
            boolean writable = rootDir.canWrite();
            if (writable && ensureDirectory(logPath)) {
                enabled = true;
            } else {
                enabled = false;
            }
        } else {
            enabled = false;
        }
    }

    /**
     * Chooses the file for the entry's clock hour, moves that file aside when it is full, then
     * appends logd. A file that does not exist yet has length 0, so the first entry of an hour
     * never triggers a move.
     */
    private static void writeLogEntry(Date date, String logd) {
        String hour;
        synchronized (lock) {
            hour = hourFormat.format(date);
        }
        String fn = logPath + FILE_PREFIX + hour + FILE_SUFFIX;
        File file = new File(fn);
        long fileSize = file.length();
        // Integer division truncates: 134217727 bytes gives 127 and the file is kept, while
        // 134217728 bytes gives 128 and the file is moved.
        long fileSizeMb = fileSize / 1024 / 1024;
        if (fileSizeMb >= MAX_FILE_SIZE_MB) {
            String time;
            synchronized (lock) {
                time = timeOnlyFormat.format(date);
            }
            // move the full file aside; the entry then goes into a fresh file under the old name
            String newFn = logPath + FILE_PREFIX + hour + "_" + time + FILE_SUFFIX;
            File newFile = new File(newFn);
            file.renameTo(newFile);
        }
        writeToFile(fn, logd);
    }

    /**
     * The return value is always logcat's result; the file entry has the form [verbose] tab [time]
     * tab [tag] tab [msg] CRLF.
     */
    public static synchronized int verbose(String tag, String msg) {
        int ret = Log.v(tag, msg);
        if (enabled && LEVEL_VERBOSE >= logLevel) {
            Date date = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append(OPEN_BRACKET).append(fullTimeFormat.format(date)).append(CLOSE_BRACKET)
                    .append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET).append(LINE_SEPARATOR);
            writeLogEntry(date, VERBOSE_TAG + sb.toString());
        }
        return ret;
    }

    /**
     * The message is followed by CRLF and the stack trace lines from formatThrowable, all built
     * into one string so the whole entry lands in the same hourly file.
     */
    public static synchronized int verbose(String tag, String msg, Throwable tr) {
        int ret = Log.v(tag, msg, tr);
        if (enabled && LEVEL_VERBOSE >= logLevel) {
            StringBuilder log = new StringBuilder();
            log.append(VERBOSE_TAG);
            Date date = new Date();
            log.append(OPEN_BRACKET).append(fullTimeFormat.format(date))
                    .append(CLOSE_BRACKET).append(TAB_CHAR);
            log.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            int tabs = log.length();
            log.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
            log.append(LINE_SEPARATOR).append(formatThrowable(tabs, tr));
            writeLogEntry(date, log.toString());
        }
        return ret;
    }

    public static synchronized int verbose(String tag, String msg, String debug4Release) {
        return debug(msg, debug4Release + " v:" + tag);
    }

    public static synchronized int debug(String tag, String msg) {
        int ret = Log.d(tag, msg);
        if (enabled && LEVEL_DEBUG >= logLevel) {
            Date date = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append(OPEN_BRACKET).append(fullTimeFormat.format(date)).append(CLOSE_BRACKET)
                    .append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET).append(LINE_SEPARATOR);
            writeLogEntry(date, DEBUG_TAG + sb.toString());
        }
        return ret;
    }

    public static synchronized int debug(String tag, String msg, Throwable tr) {
        int ret = Log.d(tag, msg, tr);
        if (enabled && LEVEL_DEBUG >= logLevel) {
            StringBuilder log = new StringBuilder();
            log.append(DEBUG_TAG);
            Date date = new Date();
            log.append(OPEN_BRACKET).append(fullTimeFormat.format(date))
                    .append(CLOSE_BRACKET).append(TAB_CHAR);
            log.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            int tabs = log.length();
            log.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
            log.append(LINE_SEPARATOR).append(formatThrowable(tabs, tr));
            writeLogEntry(date, log.toString());
        }
        return ret;
    }

    public static synchronized int info(String tag, String msg) {
        int ret = Log.i(tag, msg);
        if (enabled && LEVEL_INFO >= logLevel) {
            Date date = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append(OPEN_BRACKET).append(fullTimeFormat.format(date)).append(CLOSE_BRACKET)
                    .append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET).append(LINE_SEPARATOR);
            writeLogEntry(date, INFO_TAG + sb.toString());
        }
        return ret;
    }

    public static synchronized int info(String tag, String msg, Throwable tr) {
        int ret = Log.i(tag, msg, tr);
        if (enabled && LEVEL_INFO >= logLevel) {
            StringBuilder log = new StringBuilder();
            log.append(INFO_TAG);
            Date date = new Date();
            log.append(OPEN_BRACKET).append(fullTimeFormat.format(date))
                    .append(CLOSE_BRACKET).append(TAB_CHAR);
            log.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            int tabs = log.length();
            log.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
            log.append(LINE_SEPARATOR).append(formatThrowable(tabs, tr));
            writeLogEntry(date, log.toString());
        }
        return ret;
    }

    public static synchronized int warn(String tag, String msg) {
        int ret = Log.w(tag, msg);
        if (enabled && LEVEL_WARN >= logLevel) {
            Date date = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append(OPEN_BRACKET).append(fullTimeFormat.format(date)).append(CLOSE_BRACKET)
                    .append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET).append(LINE_SEPARATOR);
            writeLogEntry(date, WARN_TAG + sb.toString());
        }
        return ret;
    }

    public static synchronized int warn(String tag, String msg, Throwable tr) {
        int ret = Log.w(tag, msg, tr);
        if (enabled && LEVEL_WARN >= logLevel) {
            StringBuilder log = new StringBuilder();
            log.append(WARN_TAG);
            Date date = new Date();
            log.append(OPEN_BRACKET).append(fullTimeFormat.format(date))
                    .append(CLOSE_BRACKET).append(TAB_CHAR);
            log.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            int tabs = log.length();
            log.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
            log.append(LINE_SEPARATOR).append(formatThrowable(tabs, tr));
            writeLogEntry(date, log.toString());
        }
        return ret;
    }

    /**
     * The throwable's message stands in for msg; a null message is appended as the text null. tr
     * must be non-null whenever file output is on and the level passes.
     */
    public static synchronized int warn(String tag, Throwable tr) {
        int ret = Log.w(tag, tr);
        if (enabled && LEVEL_WARN >= logLevel) {
            StringBuilder log = new StringBuilder();
            log.append(WARN_TAG);
            Date date = new Date();
            log.append(OPEN_BRACKET).append(fullTimeFormat.format(date))
                    .append(CLOSE_BRACKET).append(TAB_CHAR);
            log.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            int tabs = log.length();
            log.append(OPEN_BRACKET).append(tr.getMessage()).append(CLOSE_BRACKET);
            log.append(LINE_SEPARATOR).append(formatThrowable(tabs, tr));
            writeLogEntry(date, log.toString());
        }
        return ret;
    }

    public static synchronized int error(String tag, String msg) {
        int ret = Log.e(tag, msg);
        if (enabled && LEVEL_ERROR >= logLevel) {
            Date date = new Date();
            StringBuilder sb = new StringBuilder();
            sb.append(OPEN_BRACKET).append(fullTimeFormat.format(date)).append(CLOSE_BRACKET)
                    .append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            sb.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET).append(LINE_SEPARATOR);
            writeLogEntry(date, ERROR_TAG + sb.toString());
        }
        return ret;
    }

    public static synchronized int error(String tag, String msg, Throwable tr) {
        int ret = Log.e(tag, msg, tr);
        if (enabled && LEVEL_ERROR >= logLevel) {
            StringBuilder log = new StringBuilder();
            log.append(ERROR_TAG);
            Date date = new Date();
            log.append(OPEN_BRACKET).append(fullTimeFormat.format(date))
                    .append(CLOSE_BRACKET).append(TAB_CHAR);
            log.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET).append(TAB_CHAR);
            int tabs = log.length();
            log.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
            log.append(LINE_SEPARATOR).append(formatThrowable(tabs, tr));
            writeLogEntry(date, log.toString());
        }
        return ret;
    }

    /**
     * The wtf and println forms reach only logcat; they never write to the log file and do not
     * consult logLevel.
     */
    public static int wtf(String tag, String msg) {
        return wtf(tag, msg, null);
    }

    /**
     * tr must be non-null, since its message is read before anything is logged.
     */
    public static int wtf(String tag, Throwable tr) {
        return wtf(tag, tr.getMessage(), tr);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return Log.wtf(tag, msg, tr);
    }

    public static int println(int priority, String tag, String msg) {
        return Log.println(priority, tag, msg);
    }

    /**
     * Renders tr's printed stack trace line by line. The first line, the exception and its
     * message, gets three tabs; each later line gets three tabs plus two spaces, and any tab
     * inside a line becomes two spaces. For example, a frame line of tab, "at a.B.c(B.java:10)"
     * becomes three tabs, four spaces, the frame text and CRLF. Null gives an empty string, so
     * callers can append the result unconditionally.
     */
    public static String formatThrowable(int tab, Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        String throwable = sw.toString();
        String[] array = throwable.split("\n");
        String tabs = "";
        for (int i = 0; i < 3; i++) {
            tabs += TAB_CHAR;
        }
        String spaces = "";
        for (int i = 0; i < 2; i++) {
            spaces += " ";
        }
        String ret = "";
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                ret += (tabs + array[i] + LINE_SEPARATOR);
            } else {
                ret += (tabs + spaces + array[i].replace("\t", spaces) + LINE_SEPARATOR);
            }
        }
        return ret;
    }

    /**
     * Returns true when path already exists or mkdirs creates it, and false when mkdirs reports
     * failure or throws. Exceptions are reported with the file name and line of this method's own
     * frame, which is element 0 of a freshly created stack trace.
     */
    private static boolean ensureDirectory(String path) {
        boolean dirExists = true;
        File f = new File(path);
        if (!f.exists()) {
            try {
                if (!f.mkdirs()) {
                    dirExists = false;
                }
            } catch (Exception e) {
                StackTraceElement[] elements = new Throwable().getStackTrace();
                Analytics.onErrorReport(
                        elements[0].getFileName() + ":"
                                + elements[0].getLineNumber(),
                        e.toString());
                dirExists = false;
            }
        }
        return dirExists;
    }

    /**
     * Opens path in append mode with UTF-8 encoding, so entries accumulate and a missing file is
     * created. Returns true only when the write and both closes succeed; errors are reported to
     * Analytics and never thrown to the caller.
     */
    private static boolean writeToFile(String path, String content) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        boolean written = false;
        try {
            fos = new FileOutputStream(path, true);
            osw = new OutputStreamWriter(fos, "UTF8");
            osw.write(content);
            written = true;
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            Analytics.onErrorReport(
                    elements[0].getFileName() + ":"
                            + elements[0].getLineNumber(),
                    e.toString());
        } finally {
            try {
                // The nested finally closes the byte stream even if closing the writer throws.
                try {
                    if (osw != null) {
                        osw.close();
                    }
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (IOException e) {
                StackTraceElement[] elements = new Throwable().getStackTrace();
                Analytics.onErrorReport(
                        elements[0].getFileName() + ":"
                                + elements[0].getLineNumber(),
                        e.toString());
                // a failed close counts as a failed write
                return false;
            }
        }
        return written;
    }

}
