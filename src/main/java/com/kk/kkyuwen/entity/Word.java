/*
 * Carries a character or word together with the lesson, unit and book it belongs to. It can be
 * built from a favorite entry, a group-word item or bare text, and then takes its lesson context
 * from one of the setKewenUnitBookInfo overloads. It moves between components as a Parcelable,
 * written and read field by field in one fixed order. mBihuashu is not written to the parcel, so
 * it comes back as 0 after a round trip.
 */
package com.kk.kkyuwen.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.db.cache.ZiQuery;

/**
 * A character or word with the lesson, unit and book it comes from. Parcelled in the same order
 * as Dictation's word.
 */
public class Word implements Parcelable {
    public String mWord = "";
    public String mWordPinyin = "";
    public int mBookId;
    public int mKewenId;
    public String mKewenName = "";
    public String mKewenNumber = "";
    public long mKewenStudyTime;
    public int mUnitNumber;
    public String mUnitName = "";
    public boolean mUnitStudied;
    public int mBihuashu;

    public Word() {
    }

    public Word(String word) {
        mWord = word;
    }

    public Word(FavoriteData.WordEntry entry) {
        mWord = entry.word;
        mWordPinyin = entry.pinyin;
        mBookId = entry.bookId;
        mKewenId = entry.kewenId;
        mKewenName = entry.kewenName;
        mKewenNumber = entry.kewenNumber;
        mUnitNumber = entry.unitNumber;
        mUnitName = entry.unitName;
    }

    /**
     * A group-word item gives only text and pinyin; the lesson fields keep their defaults until a
     * setKewenUnitBookInfo call fills them.
     */
    public Word(ZiQuery.CiZuItem item) {
        mWord = item.word;
        mWordPinyin = item.pinyin;
    }

    /**
     * Copies the lesson context from a Kewen, study time included, and leaves mUnitStudied as it
     * was.
     */
    public void setKewenUnitBookInfo(Kewen kewen) {
        mBookId = kewen.mBookId;
        mKewenId = kewen.mKewenId;
        mKewenName = kewen.mKewenName;
        mKewenNumber = kewen.mKewenNumber;
        mKewenStudyTime = kewen.mStudyTime;
        mUnitNumber = kewen.mUnitNumber;
        mUnitName = kewen.mUnitName;
    }

    /**
     * A text-query record has no study time, so mKewenStudyTime and mUnitStudied keep their old
     * values; the record's lession field fills mKewenNumber.
     */
    public void setKewenUnitBookInfo(KewenTextQuery.KewenRecord record) {
        mBookId = record.bookId;
        mKewenId = record.id;
        mKewenName = record.name;
        mKewenNumber = record.lession;
        mUnitNumber = record.unitNumber;
        mUnitName = record.unit;
    }

    /**
     * Copies every lesson field from another word, and it is the only overload that also copies
     * mUnitStudied; this word's own text and pinyin stay unchanged.
     */
    public void setKewenUnitBookInfo(Word word) {
        mBookId = word.mBookId;
        mKewenId = word.mKewenId;
        mKewenName = word.mKewenName;
        mKewenNumber = word.mKewenNumber;
        mKewenStudyTime = word.mKewenStudyTime;
        mUnitNumber = word.mUnitNumber;
        mUnitName = word.mUnitName;
        mUnitStudied = word.mUnitStudied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields back in exactly this order, so a new field must be
        // added at the same position in both methods.
        dest.writeString(mWord);
        dest.writeString(mWordPinyin);
        dest.writeInt(mBookId);
        dest.writeInt(mKewenId);
        dest.writeString(mKewenName);
        dest.writeString(mKewenNumber);
        dest.writeLong(mKewenStudyTime);
        dest.writeInt(mUnitNumber);
        dest.writeString(mUnitName);
        // The boolean travels as 1 or 0, and the reader counts any positive value as true.
        dest.writeInt(mUnitStudied ? 1 : 0);
    }

    public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel source) {
            Word word = new Word();
            word.mWord = source.readString();
            word.mWordPinyin = source.readString();
            word.mBookId = source.readInt();
            word.mKewenId = source.readInt();
            word.mKewenName = source.readString();
            word.mKewenNumber = source.readString();
            word.mKewenStudyTime = source.readLong();
            word.mUnitNumber = source.readInt();
            word.mUnitName = source.readString();
            word.mUnitStudied = source.readInt() > 0;
            return word;
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };
}
