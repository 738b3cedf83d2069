/*
 * Parcelable record of a sentence id, a confidence and a slot number, with a list of Slot entries
 * appended through addSlot; the isDwa and enabled flags are set directly by callers.
 */
package com.solnetor.yd.aitalk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AitalkContent implements Parcelable {

    public int sentenceId;
    /**
     * Final reference to a mutable list; both constructors start it empty, and addSlot appends
     * without checking for duplicates.
     */
    public final List<Slot> slots;
    public int confidence;
    public int slot;
    public boolean isDwa = false;
    public boolean enabled = false;

    public AitalkContent(int sentenceId, int confidence, int slot) {
        this.sentenceId = sentenceId;
        this.confidence = confidence;
        this.slot = slot;
        slots = new ArrayList<>();
    }

    public void addSlot(String name, int value, int confidence, int[] recogSlotIds, String[] valueSlotIds, int type) {
        slots.add(new Slot(name, value, confidence, recogSlotIds, valueSlotIds, type));
    }

    public static final Creator<AitalkContent> CREATOR = new Creator<AitalkContent>() {
        @Override
        public AitalkContent createFromParcel(Parcel in) {
            return new AitalkContent(in);
        }

        @Override
        public AitalkContent[] newArray(int size) {
            return new AitalkContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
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

    /**
     * Writes four values in a fixed order that the Parcel constructor reads back in the same
     * order; isDwa and enabled are not written, so a copy read from a Parcel has both false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sentenceId);
        dest.writeInt(confidence);
        dest.writeInt(slot);
        dest.writeList(slots);
    }

    public AitalkContent(Parcel in) {
        sentenceId = in.readInt();
        confidence = in.readInt();
        slot = in.readInt();
        slots = new ArrayList<>();
        // Slot's class loader is used to rebuild the list elements.
        in.readList(slots, Slot.class.getClassLoader());
    }
}
