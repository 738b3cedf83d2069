/*
 * Holds one recognition result (a sentence id, a confidence, a slot value and a list of Slot
 * entries) and carries it between components as an Android Parcelable. writeToParcel and the
 * Parcel constructor are a matched pair that must stay in step, field by field.
 */
package com.solnetor.hpr.yd.aitalk;

import android.os.Parcel;
import android.os.Parcelable;
import com.solnetor.yd.aitalk.Slot;

import java.util.ArrayList;
import java.util.List;

public class AitalkContent implements Parcelable {

    /**
     * Parcelable requires this static creator, and it rebuilds each object through the Parcel
     * constructor at the end of the class.
     */
    public static final Parcelable.Creator<AitalkContent> CREATOR = new Creator<AitalkContent>() {
        @Override
        public AitalkContent createFromParcel(Parcel source) {
            return new AitalkContent(source);
        }

        @Override
        public AitalkContent[] newArray(int size) {
            return new AitalkContent[size];
        }
    };
    /**
     * Both flags start false, and writeToParcel does not write them, so a copy read back from a
     * Parcel has both false.
     */
    public boolean isDwa = false;
    public boolean isActive = false;
    public final int sentenceId;//返回的句子id
    public final List<Slot> slots;
    public int confidence;//返回的可信度值
    public int slot;//返回的对应句子里对应的槽位值

    public AitalkContent(int sentenceId, int confidence, int slot) {
        this.sentenceId = sentenceId;
        this.confidence = confidence;
        this.slot = slot;
        slots = new ArrayList<>();
    }

    /**
     * The argument order differs from the Slot constructor: confidence comes last here but third
     * for Slot, and type moves from third place to last.
     */
    public void addSlot(String name, int itemId, int type, int[] itemIds, String[] itemValues, int confidence) {
        slots.add(new Slot(name, itemId, confidence, itemIds, itemValues, type));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three ints and then the list, so the Parcel constructor must read them in exactly
        // this order or every value shifts.
        dest.writeInt(sentenceId);
        dest.writeInt(confidence);
        dest.writeInt(slot);
        dest.writeList(slots);
    }

    @Override
    public String toString() {
        return "AitalkContent {" +
                "mSentenceId: " + sentenceId +
                ", mConfidence: " + confidence +
                ", mSlot: " + slot +
                ", mIsDwa: " + isDwa +
                '}';
    }

    public AitalkContent(Parcel source) {
        this.sentenceId = source.readInt();
        this.confidence = source.readInt();
        this.slot = source.readInt();
        slots = new ArrayList<>();
        // Slot's class loader is passed so that readList can rebuild the Slot elements.
        source.readList(slots, Slot.class.getClassLoader());
    }

}
