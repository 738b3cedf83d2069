/*
 * Parcelable with no fields: describeContents reports no special contents and writeToParcel writes
 * nothing.
 */
package com.solnetor.yd.speech.aisound.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AisoundParams implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


}
