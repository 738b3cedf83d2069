/*
 * An empty Parcelable: it holds no fields, and writeToParcel writes nothing to the parcel.
 */
package com.solnetor.hpr.yd.speech.aisound.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AisoundParams implements Parcelable {

	public AisoundParams() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}

}
