/*
 * Rebuilds ZiTable.Info objects from a Parcel through the raw, untyped Creator interface,
 * delegating each call to a typed helper.
 */
package com.kk.kkyuwen.db.zidian;

import android.os.Parcel;
import android.os.Parcelable;

final class ZiInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readInfo(parcel);
    }

    /**
     * Reads sixteen int and string fields in a fixed order. That order must match the order in
     * which the Info was written to the parcel, or every later field is misread.
     */
    public ZiTable.Info readInfo(Parcel parcel) {
        ZiTable.Info info = new ZiTable.Info();
        info.rowId = parcel.readInt();
        info.character = parcel.readString();
        info.traditional = parcel.readString();
        info.pyCode = parcel.readString();
        info.zipin = parcel.readInt();
        info.pinyin = parcel.readString();
        info.wubi = parcel.readString();
        info.cangjie = parcel.readString();
        info.zhengma = parcel.readString();
        info.sijiao = parcel.readString();
        info.bushou = parcel.readString();
        info.jiegou = parcel.readInt();
        info.strokeCount = parcel.readInt();
        info.extraStrokeCount = parcel.readInt();
        info.strokeOrder = parcel.readString();
        info.splitStrokeOrder = parcel.readString();

        return info;
    }

    @Override
    public Object[] newArray(int size) {
        return newInfoArray(size);
    }

    /**
     * Unlike newArray, the result is typed Info[]; its elements start out null.
     */
    public ZiTable.Info[] newInfoArray(int size) {
        return new ZiTable.Info[size];
    }
}
