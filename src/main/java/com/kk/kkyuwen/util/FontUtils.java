package com.kk.kkyuwen.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces for hanzi (kind 1) and pinyin (kind 2), loaded once. Pinyin uses the bundled
 * font/pinyin.ttf, the same file the lesson pages' style names; hanzi uses the system font.
 */
public class FontUtils {

    public static final int TYPE_HANZI = 1;
    public static final int TYPE_PINYIN = 2;

    private static Typeface pinyinTypeface;

    public static synchronized Typeface getTypeface(Context context, int kind) {
        if (kind != TYPE_PINYIN) {
            return Typeface.DEFAULT;
        }
        if (pinyinTypeface == null) {
            try {
                pinyinTypeface = Typeface.createFromAsset(context.getAssets(), "font/pinyin.ttf");
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return pinyinTypeface;
    }
}
