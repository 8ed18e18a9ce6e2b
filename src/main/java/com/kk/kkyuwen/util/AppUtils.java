/*
 * Gathers stateless static helpers used across the app: device and storage queries, file copying
 * and deletion, hashing and date text, book names from the bundled book database, and space checks
 * that show a ConfirmDialog. It also launches the companion dictionary and poem apps or the
 * market. The space checks, getBookSuffix and checkAvailable all build on
 * UserManager.getCacheDir(), so they look at the same folder. The launch helpers add
 * FLAG_ACTIVITY_NEW_TASK so a non-Activity context can use them, and they do nothing when the
 * target app or a market app is missing.
 */
package com.kk.kkyuwen.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.PressDao;
import com.kk.kkyuwen.view.ConfirmDialog;
import com.kk.kkyuwen.view.ShareDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for the device, files, hashes, book names and the companion apps.
 */
public class AppUtils {
    // The companion apps: the dictionary app and the poem app.
    public static final String DICT_PACKAGE = "com.example.kkdict";
    public static final String POEM_PACKAGE = "com.example.kkpoem";
    // Lowest dictionary app version that opens a word from an intent.
    public static final int DICT_MIN_VERSION = 2;
    // Free space a download needs before it starts.
    public static final long DOWNLOAD_MIN_SPACE = 64L * 1024 * 1024;
    // The app's page that shares link to, as on the event page.
    public static final String SHARE_URL = "http://share.example/index-mobile.html";

    // ---- device and environment ----

    public static boolean isMiui5Plus() {
        // Both version checks go through getMiuiVersion, so a non-MIUI device or an unparsable
        // name counts as version 0 and fails both.
        return getMiuiVersion() >= 5;
    }

    public static boolean isMiui6Plus() {
        return getMiuiVersion() >= 6;
    }

    // "V6" -> 6; 0 on other systems.
    private static int getMiuiVersion() {
        // An unset property comes back as the default "", which fails the startsWith test and
        // yields 0.
        String name = android.os.SystemProperties.get("ro.miui.ui.version.name", "");
        try {
            // Only the text after a leading "V" is parsed. "V12" gives 12, "12" gives 0 because it
            // lacks the V, and "V6.1" throws NumberFormatException and falls to 0.
            return name.startsWith("V") ? Integer.parseInt(name.substring(1)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Free bytes where the app's files live.
    public static long getCacheAvailableSize(Context context) {
        // Goes through getAvailableSize, so a cache folder that has not been created yet still
        // reports the free space of its volume.
        return getAvailableSize(UserManager.getCacheDir());
    }

    public static long getDataAvailableSize() {
        // getUsableSpace counts only the bytes this app may write, which can be fewer than the raw
        // free space.
        return Environment.getDataDirectory().getUsableSpace();
    }

    public static long getDataTotalSize() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    public static long getExternalTotalSize() {
        return Environment.getExternalStorageDirectory().getTotalSpace();
    }

    // Free bytes on the volume of dir; a dir not yet made is measured at its nearest parent.
    public static long getAvailableSize(String dir) {
        File file = new File(dir);
        // Walking up to an existing ancestor matters because getUsableSpace on a missing path
        // returns 0. A path with no existing ancestor ends at null and reports 0.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    public static long getFileSize(File file) {
        // A directory's size is the recursive sum of its children. listFiles gives null for an
        // unreadable directory, which then counts as 0, and a missing file has length 0.
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getFileSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    // 1536, 1 -> "1.5KB"
    public static String formatFileSize(long bytes, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. So 1536 becomes 1.5 in
        // KB, and 2 PB stays in TB as 2048. Negative sizes never enter the loop and print in B.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal mark a dot on devices whose locale uses a comma. With
        // decimals 0 the pattern is "%.0f", which rounds 1536 bytes up to "2KB".
        return String.format(Locale.US, "%." + decimals + "f", value) + units[unit];
    }

    // The channel from the manifest's UMENG_CHANNEL meta-data, "" when absent.
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // GET_META_DATA is needed, or metaData would be null. The value is read with get() and
            // String.valueOf, so a channel the manifest stores as a number comes back as its text;
            // Bundle.getString would return null for it.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        return "";
    }

    public static int getAppUid(Context context) {
        return context.getApplicationInfo().uid;
    }

    public static boolean isActivityOnTop(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the frontmost task is requested. On newer platforms getRunningTasks may list only
        // the caller's own tasks, so another app's activity on top reads as false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Compares the full class name, so className must be fully qualified, as Class.getName()
        // returns it.
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for callers further up. The sleep then ends early.
            Thread.currentThread().interrupt();
        }
    }

    // Hosts the event page may load; an empty list lets every host through.
    public static List<String> getWebviewWhiteHosts(Context context) {
        return new ArrayList<String>();
    }

    public static boolean isSyncEnabled(Context context) {
        return true;
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The result is not rounded. For example, 16dp at density 2.75 is 44.0px; callers that
        // need whole pixels round it themselves.
        return dp * dm.density;
    }

    // ---- files ----

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A path that is already gone counts as deleted. A non-empty directory returns false,
        // because File.delete removes only empty directories.
        return !file.exists() || file.delete();
    }

    public static void deleteRecursively(File file) {
        // Children go first because File.delete removes only empty directories. For a plain file
        // listFiles is null, so the file is deleted directly. Failed deletions are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean copyDirectory(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (src.isDirectory()) {
            // Creates the missing target directory tree, and returns false if that fails.
            if (!dst.isDirectory() && !dst.mkdirs()) {
                return false;
            }
            String[] names = src.list();
            if (names != null) {
                for (String name : names) {
                    // Copies depth first and stops at the first entry that fails, leaving whatever
                    // was already copied in place.
                    if (!copyDirectory(new File(src, name).getPath(), new File(dst, name).getPath())) {
                        return false;
                    }
                }
            }
            return true;
        }
        // A source that is not a directory goes to copyFile, which also returns false when the
        // source does not exist.
        return copyFile(src, dst);
    }

    public static boolean copyFile(File from, File to) {
        if (!from.isFile()) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null) {
            // Makes parent folders so the FileOutputStream can open. The result is not checked,
            // because the open fails anyway if the folders are still missing.
            parent.mkdirs();
        }
        // try-with-resources closes both streams even when the copy fails. An existing target is
        // overwritten, and a failed copy can leave it partly written.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads 8 KB at a time until read returns -1, and writes only the n bytes actually read.
        // Opening and closing both streams is left to the caller.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    // ---- strings and hashes ----

    // Lower-case hex MD5.
    public static String toMd5Hex(byte[] data) {
        try {
            // An MD5 digest has 16 bytes, so the result is 32 hex characters. Null data or a
            // missing MD5 provider falls to the catch and gives "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so the byte -1 prints as "ff"
                // instead of a sign-extended value.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // True when the text is only latin letters and spaces (a pinyin or english keyword).
    public static boolean isEnglish(String text) {
        // The + needs at least one character, so "" and null are false. Digits, punctuation and
        // accented letters such as ü also fail.
        return text != null && text.matches("[a-zA-Z ]+");
    }

    // The code point of the first character, the character's id in the zidian database.
    public static int firstCharCode(String text) {
        // codePointAt reads a surrogate pair as one code point, so characters outside the Basic
        // Multilingual Plane get their full value rather than half a pair.
        return text == null || text.isEmpty() ? 0 : text.codePointAt(0);
    }

    // The day, "yyyy-MM-dd": the news lists group their rows by it.
    public static String formatDate(long time) {
        // A new SimpleDateFormat is made on each call, since instances are not thread-safe. The
        // day is taken in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Compares year and day of year in the default time zone. So 23:59 and 00:01 of the next
        // day count as different days even though they are minutes apart.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    // ---- books ----

    // The book's own name (alias) or else its grade and term, "三年级上册".
    public static String getBookName(Context context, BookDao.Book book) {
        if (book == null) {
            return "";
        }
        // An empty alias falls through just like null.
        if (book.alias != null && !book.alias.isEmpty()) {
            return book.alias;
        }
        return getBookTitle(context, book.gradeId, book.term);
    }

    public static String getBookName(Context context, int bookId) {
        // Asks the bundled database (name "") only for the columns named by the flags. If the
        // lookup yields null, getBookName returns "".
        BookDao.Book book = BookDatabase.forName("").getPageInfo(bookId, BookDao.FLAG_ID
                | BookDao.FLAG_GRADE_ID | BookDao.FLAG_TERM | BookDao.FLAG_PRESS_ID | BookDao.FLAG_ALIAS);
        return getBookName(context, book);
    }

    public static String getBookTitle(Context context, int gradeId, int term) {
        // Joins the two names as they are. An id out of range contributes "", so gradeId 3 with
        // term 0 gives only the grade's name.
        return getGradeName(context, gradeId) + getTermName(context, term);
    }

    public static String getGradeName(Context context, int gradeId) {
        String[] names = context.getResources().getStringArray(R.array.grade_names);
        // Ids are 1-based, so gradeId 1 is names[0]. Zero, a negative id or one past the array's
        // end gives "".
        return gradeId >= 1 && gradeId <= names.length ? names[gradeId - 1] : "";
    }

    public static String getTermName(Context context, int term) {
        String[] names = context.getResources().getStringArray(R.array.term_names);
        return term >= 1 && term <= names.length ? names[term - 1] : "";
    }

    public static String getPressName(Context context, int pressId) {
        PressDao.PressRow row = BookDatabase.forName("").getUnit(pressId, PressDao.FLAG_NAME);
        // Reads only the name column from the bundled database. A null row or a null name gives
        // "".
        return row == null || row.name == null ? "" : row.name;
    }

    // The key of a book's download package "book<key>"; "" when no book is set.
    public static String getBookKey(Context context, BookDao.Book book) {
        // bookId 0 means no book and maps to "". For example, bookId 42 gives "42".
        return book == null || book.bookId == 0 ? "" : String.valueOf(book.bookId);
    }

    // The database a book's queries use: its downloaded package when present, else the bundled
    // book.db ("").
    public static String getBookSuffix(Context context, int bookId, int pressId, int gradeId, int term) {
        // Only bookId decides the result. It is returned as a string when <cache
        // dir>dict/<PREFIX><bookId>.db exists: bookId 7 gives "7" if that file is there, and ""
        // otherwise.
        String key = bookId == 0 ? "" : String.valueOf(bookId);
        if (!key.isEmpty() && new File(UserManager.getCacheDir() + "dict/" + BookDatabase.PREFIX + key + ".db").exists()) {
            return key;
        }
        return "";
    }

    // True when the data folder has room for a download; else says so in a dialog.
    public static boolean checkDownloadSpace(Context context, String name) {
        // Returns true at once when at least DOWNLOAD_MIN_SPACE is free. Otherwise it shows the
        // dialog and returns false, telling the caller not to start.
        if (getCacheAvailableSize(context) >= DOWNLOAD_MIN_SPACE) {
            return true;
        }
        ConfirmDialog dialog = noSpaceDialog(context);
        // The dialog's only button gets CancelDownloadListener, which is handed the dialog.
        dialog.setPositiveListener(new CancelDownloadListener(dialog));
        dialog.show();
        return false;
    }

    public static boolean checkDownloadVoiceSpace(Context context) {
        if (getCacheAvailableSize(context) >= DOWNLOAD_MIN_SPACE) {
            return true;
        }
        ConfirmDialog dialog = noSpaceDialog(context);
        // Makes the same space check as checkDownloadSpace, but the button gets the voice
        // download's cancel listener.
        dialog.setPositiveListener(new CancelVoiceDownloadListener(dialog));
        dialog.show();
        return false;
    }

    private static ConfirmDialog noSpaceDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // The message shows the current free space with one decimal, such as "3.2MB", computed by
        // a fresh measurement.
        dialog.setMessage(context.getString(R.string.sdcard_avail_size_dialog,
                formatFileSize(getCacheAvailableSize(context), 1)));
        // The negative button is hidden, which leaves only the OK button that each caller sets a
        // listener on.
        dialog.setNegativeButtonVisible(false);
        dialog.setPositiveText(R.string.ok);
        return dialog;
    }

    // True when the package "<name>.db" is in the data folder.
    public static boolean checkAvailable(String name) {
        // name has no extension. For example, "voice" checks <cache dir>dict/voice.db. Only
        // whether the file exists is tested.
        return new File(UserManager.getCacheDir() + "dict/" + name + ".db").exists();
    }

    // ---- companion apps and the market ----

    public static boolean isPoemInstalled(Context context) {
        // Installed means the package manager finds the package, whatever its version.
        return getPackageInfo(context, POEM_PACKAGE) != null;
    }

    public static void openPoem(Context context) {
        startApp(context, POEM_PACKAGE, null);
    }

    public static void downloadPoemApp(Context context) {
        openMarket(context, POEM_PACKAGE);
    }

    public static boolean isDictInstalled(Context context) {
        return getPackageInfo(context, DICT_PACKAGE) != null;
    }

    public static boolean isDictVersionSupported(Context context) {
        PackageInfo info = getPackageInfo(context, DICT_PACKAGE);
        // Not installed and too old both give false, so callers that need to tell the two apart
        // also call isDictInstalled.
        return info != null && info.versionCode >= DICT_MIN_VERSION;
    }

    // Opens the dictionary app on a word.
    public static void openDictActivity(Context context, String word) {
        startApp(context, DICT_PACKAGE, word);
    }

    // Opens one part of the dictionary app, such as "material".
    public static void openDictModule(Context context, String module) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(DICT_PACKAGE);
        if (intent != null) {
            // The module is passed as the "module" extra on the dictionary app's launch intent. If
            // that app has no launch intent, nothing starts.
            intent.putExtra("module", module);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void downloadKkdict(Context context) {
        openMarket(context, DICT_PACKAGE);
    }

    // The market page of this app, to rate it.
    public static void openMarket(Context context) {
        openMarket(context, context.getPackageName());
    }

    private static void openMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    // Asks the app's downloader for a file; the same broadcast the event page sends.
    public static void broadcastDownload(Context context, String url) {
        // The broadcast is addressed by action name only, so any receiver registered for this
        // action gets it.
        Intent intent = new Intent("com.kk.kkyuwen.action_broadcast_download_file");
        intent.putExtra("param_download_url", url);
        context.sendBroadcast(intent);
    }

    private static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            // Flags 0 fetch the basic info, which includes versionCode. NameNotFoundException
            // means the package is not installed, and it becomes null.
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void startApp(Context context, String pkg, String word) {
        // The intent is null when the package is missing or has no launcher activity, and then
        // nothing starts. A non-null word travels in the "word" extra.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            if (word != null) {
                intent.putExtra("word", word);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // Shares the app's page to the target the user picks.
    public static void shareApp(final Activity activity) {
        final ShareDialog dialog = new ShareDialog(activity);
        dialog.setCallback(new ShareDialog.OnShareTargetListener() {
            public void onShareTarget(ShareHelper.SharePlatform target) {
                // Weixin moments gets its own title. Both Weixin targets share the Weixin text and
                // image. Every other target gets the app name as title, the other text and the QQ
                // image.
                boolean circle = target == ShareHelper.SharePlatform.WEIXIN_CIRCLE;
                boolean weixin = circle || target == ShareHelper.SharePlatform.WEIXIN;
                String title = activity.getString(circle ? R.string.share_weixin_title : R.string.app_name);
                String content = activity.getString(weixin ? R.string.share_content_weixin : R.string.share_content_other);
                int image = weixin ? R.drawable.share_image : R.drawable.share_image_qq;
                new ShareHelper(activity).share(target, title, content, image, SHARE_URL);
                // The dialog is dismissed only after share has been called for the picked target.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // ---- users ----

    // The session ended on the server: the user logs out here or logs in again.
    public static void showForcedLogoutDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.forced_logout_dialog_text);
        dialog.setPositiveText(R.string.ok);
        dialog.setNegativeText(R.string.forced_logout_login);
        // The OK button goes to ForcedLogoutConfirmListener and the log-in button to
        // ForcedLogoutCancelListener. Both listeners are given the context and the dialog.
        dialog.setPositiveListener(new ForcedLogoutConfirmListener(context, dialog));
        dialog.setNegativeListener(new ForcedLogoutCancelListener(context, dialog));
        dialog.show();
    }

    // The avatar a user has before uploading one.
    public static String getAvatarUrl(String uid) {
        // Built from uid alone, with no check that the image exists. A null uid puts the text
        // "null" into the path.
        return "http://images.example/avatar/" + uid + ".png";
    }

    /** Closes c if it is not null; a failing close is ignored. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
