/*
 * Holds process-wide app state in static fields: application handles, version info, session and
 * sync flags, and lazily loaded copies of the cache directory, user token, user info, current book
 * and current lesson. The getters fill their cache from SettingDao or the databases on first use.
 * The setters replace the cache in memory only, so persisting a change is the caller's job.
 * application must be set before getCacheDir, getUserToken or getUserInfo is first called, since
 * their lazy loads read settings through it.
 */
package com.kk.kkyuwen.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.kk.kkyuwen.DictApplication;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.provider.HistoryKewenDao;
import com.kk.kkyuwen.provider.SettingDao;

import java.util.HashMap;
import java.util.Map;

public class UserManager {
    public static DictApplication dictApplication;
    public static Application application;
    public static String appVersionName;
    public static int appVersionCode;

    public static int sessionState;
    public static String deviceId;

    public static Map<Integer,Integer> sectionMap = new HashMap<Integer,Integer>();

    public static final String USER_AGENT = "kkyuwen/1.0 (Linux; Android)";
    public static CallStateMonitor phoneStateMonitor;
    // Set by the splash's database check: 1 all bundled databases ready, 2 the check failed.
    public static volatile int syncStatus;
    public static int allBookDataState;


    private static UserInfoDetail userInfo;
    private static String userToken;
    private static BookDao.Book dbCache;
    private static Kewen currentKewen;
    private static String cacheDir;


    /**
     * Built once from the stored storage path plus "/kkyuwen/" and then reused; an empty value
     * counts as unset and is recomputed.
     */
    public static String getCacheDir(){
        if(TextUtils.isEmpty(cacheDir)){
            cacheDir = SettingDao.getSdcardPath(application) + "/kkyuwen/";
        }
        return cacheDir;
    }

    public static void setCacheDir(String dir){
        cacheDir=dir;
    }

    /**
     * An empty token counts as unset, so after a logout clears it, every call rereads SettingDao.
     */
    public static String getUserToken(){
        if(TextUtils.isEmpty(userToken)){
            userToken=SettingDao.getKkssid(application);
        }
        return userToken;
    }

    public static void setUserToken(String token){
        userToken=token;
    }

    /**
     * Parses the stored info string only when nothing is cached and that string is non-empty;
     * otherwise it returns the cache, which may be null.
     */
    public static UserInfoDetail getUserInfo(){
        if(userInfo==null&&!TextUtils.isEmpty(SettingDao.getInfo(application))){
            userInfo=new UserInfoDetail(SettingDao.getInfo(application));
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfoDetail info){
        userInfo=info;
    }

    /**
     * Loads the current book id from settings and fetches that book with its lessons. The result
     * stays cached until setDbCache replaces it, so changing the current book in SettingDao alone
     * is not seen here.
     */
    public static BookDao.Book getDbCache(Context context){
        if(dbCache==null){
            dbCache=new BookDao.Book();
            int currentBookId = SettingDao.getCurrentBookId(context);
            BookDatabase db = BookDatabase.forName("");
            BookDao.Book currentBook = db.getBookWithKewens(currentBookId, 15L);
            dbCache=currentBook;
        }
        return dbCache;
    }

    /**
     * Copies only bookId, gradeId, pressId and term into a fresh Book; its other fields keep
     * whatever defaults Book's constructor gives them.
     */
    public static void setDbCache(BookDao.Book book) {
        dbCache=new BookDao.Book();
        dbCache.bookId=book.bookId;
        dbCache.gradeId=book.gradeId;
        dbCache.pressId=book.pressId;
        dbCache.term=book.term;
    }

    /**
     * Loads the latest history lesson for the current book, which may first load that book through
     * getDbCache. The lesson then stays cached until setKewen replaces it.
     */
    public static Kewen getKewen(Context context){
        if(currentKewen==null) {
            currentKewen=new Kewen();
            currentKewen = HistoryKewenDao.getLatestByBook(context, getDbCache(context).bookId);
        }
        return currentKewen;
    }

    public static void setKewen(Kewen kewen){
        currentKewen=new Kewen();
        currentKewen=kewen;
    }


}
