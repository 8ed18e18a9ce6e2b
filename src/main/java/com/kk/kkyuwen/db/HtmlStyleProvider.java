/*
 * Builds CSS for HTML pages from DetailDatabase at the user's text size. It keeps one cached copy
 * from getZiCss and one from getCizuCss, each checked against its own stored size.
 */
package com.kk.kkyuwen.db;

import android.content.Context;
import android.text.TextUtils;

import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.provider.SettingDao;

/**
 * Caches the CSS read from the database for the current text size, with the pinyin font appended.
 */
public class HtmlStyleProvider {

    /**
     * Declares a font face loaded from the app asset pinyin.ttf and applies it to the body.
     */
    private static final String FONT_STYLE = "<style type=\"text/css\">@font-face { font-family: 'pinyin'; src: url('file:///android_asset/font/pinyin.ttf'); } body { font-family: 'pinyin'; }</style>";
    private static String cachedHtmlA;
    private static String cachedHtmlB;
    private static int cachedSizeA;
    private static int cachedSizeB;

    public static String getHtmlStyleA(Context context){
        int textSize = SettingDao.getTextSize(context);
        // Appending FONT_STYLE makes any loaded value non-empty, so the empty test only catches
        // the first call. After that, a changed text size, say 18 to 20, is what forces a reload.
        if(TextUtils.isEmpty(cachedHtmlA) || cachedSizeA != textSize) {
            cachedSizeA = textSize;
            cachedHtmlA = DetailDatabase.getInstance().getZiCss(textSize) + FONT_STYLE;
        }
        return cachedHtmlA;
    }

    public static String getHtmlStyleB(Context context){
        int textSize = SettingDao.getTextSize(context);
        if(TextUtils.isEmpty(cachedHtmlB) || cachedSizeB != textSize) {
            cachedSizeB = textSize;
            cachedHtmlB = DetailDatabase.getInstance().getCizuCss(textSize) + FONT_STYLE;
        }
        return cachedHtmlB;
    }
}
