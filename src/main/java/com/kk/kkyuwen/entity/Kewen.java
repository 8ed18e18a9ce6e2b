/*
 * Holds one lesson with its metadata, text and four lists of Dictation entries, built either from
 * a KewenTextQuery.KewenRecord or from a Parcel. writeToParcel and CREATOR form a pair that write
 * and read the same sequence: ids, number, name, study time, unit, voice checksum, the write, read
 * and cizu lists, and finally the voice flag as an int. Fields outside that sequence, such as the
 * lesson text, voice URL, typography and expression list, are not restored from a parcel.
 */
package com.kk.kkyuwen.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.kk.kkyuwen.db.book.KewenTextQuery;

import java.util.ArrayList;

public class Kewen implements Parcelable{

    public int mId;
    public int mBookId;
    public int mKewenId;
    public String mKewenNumber;
    public String mKewenName;
    public long mStudyTime;
    public int mUnitNumber;
    public String mUnitName;
    public String mVoiceUrl;
    public String mVoiceSha1;
    public String mKewenText;

    public ArrayList<Dictation> mKewenListWrites;
    public ArrayList<Dictation> mKewenListReads;
    public ArrayList<Dictation> mKewenListExpressions;
    public ArrayList<Dictation> mKewenListCizus;

    public int mTypography;
    public boolean mIsVoice;

    public Kewen() {

    }

    /**
     * Both mId and mKewenId take the record's id. mStudyTime, mVoiceUrl and mVoiceSha1 keep their
     * defaults.
     */
    public Kewen(KewenTextQuery.KewenRecord cursor) {
        mId = cursor.id;
        mBookId = cursor.bookId;
        mKewenId = cursor.id;
        mKewenName = cursor.name;
        mKewenText = cursor.content;

        mKewenListWrites = cursor.writeList;
        mKewenListReads = cursor.readList;
        mKewenListExpressions = cursor.expressionList;
        mKewenListCizus = cursor.cizuList;

        mTypography = cursor.type;
        mUnitName = cursor.unit;
        mUnitNumber = cursor.unitNumber;
        mIsVoice = cursor.hasVoice;
        mKewenNumber = cursor.lession;
    }

    public static final Parcelable.Creator<Kewen> CREATOR = new Parcelable.Creator<Kewen>() {

        @Override
        public Kewen createFromParcel(Parcel source) {
            Kewen kewen = new Kewen();
            kewen.mId = source.readInt();
            kewen.mBookId = source.readInt();
            kewen.mKewenId = source.readInt();
            kewen.mKewenNumber = source.readString();
            kewen.mKewenName = source.readString();
            kewen.mStudyTime = source.readLong();
            kewen.mUnitNumber = source.readInt();
            kewen.mUnitName = source.readString();
            kewen.mVoiceSha1 = source.readString();

            // Each list is created fresh and filled through Dictation.CREATOR, in the same order
            // (writes, reads, cizus) that writeToParcel uses.
            kewen.mKewenListWrites = new ArrayList<Dictation>();
            source.readTypedList(kewen.mKewenListWrites, Dictation.CREATOR);

            kewen.mKewenListReads = new ArrayList<Dictation>();
            source.readTypedList(kewen.mKewenListReads, Dictation.CREATOR);

            kewen.mKewenListCizus = new ArrayList<Dictation>();
            source.readTypedList(kewen.mKewenListCizus, Dictation.CREATOR);

            // A positive value means true; writeToParcel only ever writes 1 or 0.
            int isVoice = source.readInt();
            if (isVoice > 0) {
                kewen.mIsVoice = true;
            } else {
                kewen.mIsVoice = false;
            }

            return kewen;
        }

        @Override
        public Kewen[] newArray(int size) {
            return new Kewen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every write here has a matching read at the same position in CREATOR; reordering one side
     * without the other shifts all later fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mBookId);
        dest.writeInt(mKewenId);
        dest.writeString(mKewenNumber);
        dest.writeString(mKewenName);
        dest.writeLong(mStudyTime);
        dest.writeInt(mUnitNumber);
        dest.writeString(mUnitName);

        dest.writeString(mVoiceSha1);

        dest.writeTypedList(mKewenListWrites);
        dest.writeTypedList(mKewenListReads);
        dest.writeTypedList(mKewenListCizus);

        if (mIsVoice) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

    }

}
