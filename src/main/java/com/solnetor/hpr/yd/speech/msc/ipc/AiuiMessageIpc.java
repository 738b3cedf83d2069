/*
 * Adds Parcelable to MscApi result data: writeToParcel flattens code, seq, flag, params and data,
 * and CREATOR rebuilds an instance from them.
 */
package com.solnetor.hpr.yd.speech.msc.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnetor.hpr.speechsdk.recognition.MscApi;

/**
 * A message to a cloud agent session as it crosses the app-id service boundary.
 */
public class AiuiMessageIpc extends MscApi.ResultData implements Parcelable {

    public static final Parcelable.Creator<AiuiMessageIpc> CREATOR = new Parcelable.Creator<AiuiMessageIpc>() {

        public AiuiMessageIpc createFromParcel(Parcel in) {
            // Read order must match writeToParcel: code, seq, flag, params, data.
            return new AiuiMessageIpc(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.createByteArray());
        }

        public AiuiMessageIpc[] newArray(int size) {
            return new AiuiMessageIpc[size];
        }
    };

    public AiuiMessageIpc(int code, int seq, int flag, String params, byte[] data) {
        super(code, seq, flag, params, data);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel format and must stay in step with createFromParcel; null
     * params or data are written so that they read back as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeInt(seq);
        out.writeInt(flag);
        out.writeString(params);
        out.writeByteArray(data);
    }
}
