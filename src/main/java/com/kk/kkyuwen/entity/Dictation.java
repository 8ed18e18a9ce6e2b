/*
 * Wraps one Word, plus an array of related Words, and moves it between Android components as a
 * Parcel. writeToParcel and CREATOR form a pair that write and read the same Word fields in the
 * same order, with the studied flag carried as an int. Only fields of the main Word travel, so the
 * restored object gets an empty related-word array from its constructor.
 */
package com.kk.kkyuwen.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.kk.kkyuwen.book.FavoriteData;

public class Dictation implements Parcelable{
    private static final String TAG = "Dictation";

    public Word mWordInfo;
    public Word[] mArrayCizus;

    /**
     * CREATOR relies on this constructor to give a non-null mWordInfo that it can fill field by
     * field.
     */
    public Dictation() {
        mWordInfo = new Word();
        mArrayCizus = new Word[0];
    }

    public Dictation(Word wordInfo) {
        mWordInfo = wordInfo;
        mArrayCizus = new Word[0];
    }

    public Dictation(FavoriteData.WordEntry wordEntry) {
        mWordInfo = new Word(wordEntry);
        mArrayCizus = new Word[0];
    }

    public static final Parcelable.Creator<Dictation> CREATOR = new Parcelable.Creator<Dictation>() {

        @Override
        public Dictation createFromParcel(Parcel source) {
            Dictation dictation = new Dictation();

            dictation.mWordInfo.mWord = source.readString();
            dictation.mWordInfo.mWordPinyin = source.readString();
            dictation.mWordInfo.mBookId = source.readInt();
            dictation.mWordInfo.mKewenId = source.readInt();
            dictation.mWordInfo.mKewenName = source.readString();
            dictation.mWordInfo.mKewenNumber = source.readString();
            dictation.mWordInfo.mKewenStudyTime = source.readLong();
            dictation.mWordInfo.mUnitNumber = source.readInt();
            dictation.mWordInfo.mUnitName = source.readString();

            // Any positive value restores true; the 0 written for false restores false.
            int unitStudied = source.readInt();

            if (unitStudied > 0) {
                dictation.mWordInfo.mUnitStudied = true;
            } else {
                dictation.mWordInfo.mUnitStudied = false;
            }
            return dictation;
        }

        @Override
        public Dictation[] newArray(int size) {
            return new Dictation[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The field order here must stay identical to the reads in CREATOR, because a Parcel
        // carries no field names.
        dest.writeString(mWordInfo.mWord);
        dest.writeString(mWordInfo.mWordPinyin);
        dest.writeInt(mWordInfo.mBookId);
        dest.writeInt(mWordInfo.mKewenId);
        dest.writeString(mWordInfo.mKewenName);
        dest.writeString(mWordInfo.mKewenNumber);
        dest.writeLong(mWordInfo.mKewenStudyTime);
        dest.writeInt(mWordInfo.mUnitNumber);
        dest.writeString(mWordInfo.mUnitName);

        if (mWordInfo.mUnitStudied) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
    }
}
