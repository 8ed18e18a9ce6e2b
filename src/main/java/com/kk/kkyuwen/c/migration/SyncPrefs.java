/*
 * Static helpers around the "kkyuwen100_kksync" shared preferences. They hold the add-favorite
 * flag that decides whether autoSync runs, the last book id compared by checkBookChange, and
 * per-type timestamps of successful syncs used for throttling and analytics. All writes use
 * commit(), which writes synchronously before returning. The class also holds the synced type list
 * and small string helpers.
 */
package com.kk.kkyuwen.c.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SyncPrefs {
    public static final String TYPE_LOCAL = "L";
    public static final String TYPE_CLOUD = "C";
    public static final String TYPE_USER = "U";

    /**
     * The type list passed to CollectionManager.sync for init and auto syncs; both names match
     * ItemFactory's types.
     */
    public static final ArrayList<String> SYNC_TYPES = new ArrayList<String>();
    static {
        SYNC_TYPES.add("dictation");
        SYNC_TYPES.add("news");
    }

    public static final NewsItem MY_NEWS = new NewsItem("my_news");

    public static final String EMPTY = "";
    public static final String PREFS_NAME = "kkyuwen100_kksync";
    public static final String KEY_ADD_FAV_FLAG = "add_fav_flag";
    public static final String KEY_LAST_BOOK_ID = "last_book_id";
    public static final String KEY_LAST_POST_SYNC_BY_INIT = "last_post_sync_by_init";

    /**
     * 1 gives "L", 2 gives "C", and any other value gives "U".
     */
    public static String typeCode(int from) {
        return 1 == from ? TYPE_LOCAL :
            2 == from ? TYPE_CLOUD : TYPE_USER;
    }

    /**
     * Returns null instead of throwing when encoding fails, for example on a null value; urlDecode
     * behaves the same way.
     */
    public static String urlEncode(String value) {
        String ret = null;
        try {
            ret = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static String urlDecode(String value) {
        String ret = null;
        try {
            ret = URLDecoder.decode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The codes for which SyncHelperCallback shows the data-format toast after an auto or init
     * sync.
     */
    public static boolean isErrorCode(int ret) {
        return -558 == ret || -555 == ret || -556 == ret;
    }

    public static void saveSyncTime(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            prefs.edit().putLong(key, System.currentTimeMillis()).commit();
        }
    }

    public static void saveInitSyncTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            prefs.edit().putLong(KEY_LAST_POST_SYNC_BY_INIT, System.currentTimeMillis()).commit();
        }
    }

    /**
     * Returns -1 when the key was never saved, otherwise the milliseconds since it was saved; a
     * timestamp saved 90 s ago gives 90,000. A clock set back can make the result negative.
     */
    public static long getElapsed(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long ts = -1;
        if (null != prefs) {
            ts = prefs.getLong(key, -1);
            if (-1 != ts) {
                ts = System.currentTimeMillis() - ts;
            }
        }
        return ts;
    }

    public static long getInitElapsed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long ts = -1;
        if (null != prefs) {
            ts = prefs.getLong(KEY_LAST_POST_SYNC_BY_INIT, -1);
            if (-1 != ts) {
                ts = System.currentTimeMillis() - ts;
            }
        }
        return ts;
    }

    /**
     * Any name not listed, including "init", maps to "init_interval", so a new sync type name
     * shares that key until it is added here.
     */
    public static String intervalKeyFor(String type) {
        return TextUtils.equals("click_fav", type) ? "click_fav_interval" :
            TextUtils.equals("click_news", type) ? "click_news_interval" :
            TextUtils.equals("auto", type) ? "auto_interval" :
            TextUtils.equals("login", type) ? "login_interval" : "init_interval";
    }

    /**
     * Stored as 1 for set and 0 for cleared; a missing key reads as cleared.
     */
    public static void setAddFavFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            prefs.edit().putInt(KEY_ADD_FAV_FLAG, 1).commit();
        }
    }

    public static void clearAddFavFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            prefs.edit().putInt(KEY_ADD_FAV_FLAG, 0).commit();
        }
    }

    public static boolean hasAddFavFlag(Context context) {
        boolean ret = false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            ret = 1 == prefs.getInt(KEY_ADD_FAV_FLAG, 0);
        }
        return ret;
    }

    public static void saveLastBookId(Context context, int bookId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            prefs.edit().putInt(KEY_LAST_BOOK_ID, bookId).commit();
        }
    }

    /**
     * Returns 0 when no book was saved, which registerObserver treats as needing a book check.
     */
    public static int getLastBookId(Context context) {
        int bookId = 0;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            bookId = prefs.getInt(KEY_LAST_BOOK_ID, 0);
        }
        return bookId;
    }

    /**
     * Whole minutes clamped to [-120, 120]: 150,000 ms gives "2", and three hours (10,800,000 ms)
     * gives "120".
     */
    public static String formatMinutes(long millis) {
        int minutes = (int) (millis / (60 * 1000));
        if (minutes >= 120) {
            minutes = 120;
        } else if (minutes <= -120) {
            minutes = -120;
        }

        return "" + minutes;
    }
}
