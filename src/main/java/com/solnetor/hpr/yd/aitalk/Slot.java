package com.solnetor.hpr.yd.aitalk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recognised slot of an AitalkContent: its name, value, type, confidence, and the ids and
 * words the engine matched in it (ids[i] belongs to words[i]).
 */
public class Slot implements Parcelable {
    public final String name;
    public final int value;
    public final int type;
    public final int[] ids;
    public final String[] words;
    public final int confidence;

    public Slot(String name, int value, int type, int[] ids, String[] words, int confidence) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.ids = ids;
        this.words = words;
        this.confidence = confidence;
    }

    public Slot(Parcel in) {
        name = in.readString();
        value = in.readInt();
        type = in.readInt();
        ids = in.createIntArray();
        words = in.createStringArray();
        confidence = in.readInt();
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(value);
        dest.writeInt(type);
        dest.writeIntArray(ids);
        dest.writeStringArray(words);
        dest.writeInt(confidence);
    }
}
