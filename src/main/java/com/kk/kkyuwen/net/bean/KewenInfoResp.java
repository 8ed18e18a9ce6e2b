/*
 * Gson fills a KewenInfo from the lesson answer, and toKewen turns it into the app's Kewen. The
 * Kewen's four word lists are built by toDictations. Each item's n and p become a Dictation word's
 * text and pinyin, and the lesson, unit and book are copied from the Kewen being built.
 */
package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of api/kewen/get.do: one lesson, its text already plain (the whole body was decrypted).
 */
public class KewenInfoResp extends Resp {
    private KewenInfo data;

    public KewenInfo getData() {
        return data;
    }

    public static class KewenInfo {
        private int id;
        private int bookId;
        private String name;
        private String lession;
        private String unit;
        private int unitNumber;
        private String text;
        private int type;
        private String voice;
        private String voiceSha1;
        private List<WordItem> write;
        private List<WordItem> read;
        private List<WordItem> expressions;
        private List<WordItem> cizu;

        /** The lists are never null: the screens and the Parcel iterate them. */
        public Kewen toKewen() {
            Kewen kewen = new Kewen();
            // The single server id fills both mId and mKewenId.
            kewen.mId = id;
            kewen.mKewenId = id;
            kewen.mBookId = bookId;
            kewen.mKewenName = name;
            kewen.mKewenNumber = lession;
            kewen.mUnitName = unit;
            kewen.mUnitNumber = unitNumber;
            kewen.mKewenText = text;
            kewen.mTypography = type;
            kewen.mVoiceUrl = voice;
            kewen.mVoiceSha1 = voiceSha1;
            // A lesson counts as voiced only when its voice url is non-empty; null and "" both
            // give false.
            kewen.mIsVoice = voice != null && voice.length() > 0;
            // The lists are built last because toDictations copies the lesson context from this
            // Kewen, so those fields must already be filled.
            kewen.mKewenListWrites = toDictations(write, kewen);
            kewen.mKewenListReads = toDictations(read, kewen);
            kewen.mKewenListExpressions = toDictations(expressions, kewen);
            kewen.mKewenListCizus = toDictations(cizu, kewen);
            return kewen;
        }
    }

    /** A word with its pinyin, as the book database's word columns hold them. */
    public static class WordItem {
        private String n;
        private String p;
    }

    static ArrayList<Dictation> toDictations(List<WordItem> items, Kewen kewen) {
        ArrayList<Dictation> list = new ArrayList<Dictation>();
        // A list absent from the answer gives an empty list here, not null.
        if (items != null) {
            for (WordItem item : items) {
                Dictation dictation = new Dictation();
                dictation.mWordInfo.mWord = item.n;
                dictation.mWordInfo.mWordPinyin = item.p;
                dictation.mWordInfo.setKewenUnitBookInfo(kewen);
                list.add(dictation);
            }
        }
        return list;
    }
}
