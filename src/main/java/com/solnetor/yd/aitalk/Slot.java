/*
 * An immutable value that crosses process boundaries as a Parcel. writeToParcel writes the six
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. Any
 * field that is added must go into both methods at the same position.
 */
package com.solnetor.yd.aitalk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recognised slot of an AitalkContent: its name, value, confidence, and the ids and
 * words the engine matched in it (ids[i] belongs to words[i]).
 */
public class Slot implements Parcelable {
    public final String name;
    public final int value;
    public final int confidence;
    public final int[] ids;
    public final String[] words;
    public final int type;

    public Slot(String name, int value, int confidence, int[] ids, String[] words, int type) {
        this.name = name;
        this.value = value;
        this.confidence = confidence;
        this.ids = ids;
        this.words = words;
        this.type = type;
    }

    public Slot(Parcel in) {
        name = in.readString();
        value = in.readInt();
        confidence = in.readInt();
        // createIntArray and createStringArray return null for a null array written by
        // writeIntArray or writeStringArray. So ids and words may be null after a round trip, just
        // as they may be before it.
        ids = in.createIntArray();
        words = in.createStringArray();
        type = in.readInt();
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
        dest.writeInt(confidence);
        dest.writeIntArray(ids);
        dest.writeStringArray(words);
        dest.writeInt(type);
    }
}
