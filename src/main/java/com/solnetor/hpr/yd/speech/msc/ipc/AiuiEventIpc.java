/*
 * Makes the inherited result fields code, seq, flag, params and extra parcelable so they can cross
 * a process boundary. writeToParcel and CREATOR must use the same field order.
 */
package com.solnetor.hpr.yd.speech.msc.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solnetor.hpr.speechsdk.recognition.MscApi;

public class AiuiEventIpc extends MscApi.ResultInfo implements Parcelable {

	public static Parcelable.Creator<AiuiEventIpc> CREATOR = new Parcelable.Creator<AiuiEventIpc>() {

		public AiuiEventIpc createFromParcel(Parcel in) {
			// Reads in the order writeToParcel writes: three ints, then the string, then the
			// bundle; reordering either side mixes up the fields.
			AiuiEventIpc info = new AiuiEventIpc(in.readInt(), in.readInt(),
					in.readInt(), in.readString(), in.readBundle());
            return info;
        }
        
        public AiuiEventIpc[] newArray(int size) {
            return new AiuiEventIpc[size];
        }
    };
    
    public AiuiEventIpc(int code, int seq, int flag, String params, Bundle extra) {
        super(code, seq, flag, params, extra);
    }
    
    public AiuiEventIpc() {
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    		out.writeInt(code);
    		out.writeInt(seq);
        out.writeInt(flag);
        out.writeString(params);
        out.writeBundle(extra);
    }
}
