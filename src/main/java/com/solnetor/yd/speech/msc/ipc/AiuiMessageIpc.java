/*
 * Adds Parcel support to AiuiMessageData without new state. writeToParcel writes type, arg1, arg2,
 * params and data, and CREATOR rebuilds the message from them.
 */
package com.solnetor.yd.speech.msc.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnetor.speechsdk.core.MscApi;

/**
 * Carries a message for the AIUI agent across process boundaries through a Parcel.
 */
public class AiuiMessageIpc extends MscApi.AiuiMessageData implements Parcelable {

    public AiuiMessageIpc(int type, int arg1, int arg2, String params, byte[] data) {
        super(type, arg1, arg2, params, data);
    }

    public static final Creator<AiuiMessageIpc> CREATOR = new Creator<AiuiMessageIpc>() {
        @Override
        public AiuiMessageIpc createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the order of the
            // writes. Reordering either the constructor parameters or the writes would swap fields
            // between processes.
            return new AiuiMessageIpc(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.createByteArray());
        }

        @Override
        public AiuiMessageIpc[] newArray(int size) {
            return new AiuiMessageIpc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(arg1);
        dest.writeInt(arg2);
        dest.writeString(params);
        dest.writeByteArray(data);
    }
}
