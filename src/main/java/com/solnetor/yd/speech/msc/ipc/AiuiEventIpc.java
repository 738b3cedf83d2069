/*
 * Lets MscApi.AiuiEventData cross process boundaries as a Parcelable. writeToParcel flattens the
 * event type, two integer arguments, the info string and the Bundle, and CREATOR builds a new
 * instance by reading those values back.
 */
package com.solnetor.yd.speech.msc.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solnetor.speechsdk.core.MscApi;

public class AiuiEventIpc extends MscApi.AiuiEventData implements Parcelable {

    public AiuiEventIpc(int eventType, int arg1, int arg2, String info, Bundle data) {
        super(eventType, arg1, arg2, info, data);
    }

    public static Creator<AiuiEventIpc> CREATOR = new Creator<AiuiEventIpc>() {
        @Override
        public AiuiEventIpc createFromParcel(Parcel in) {
            // The arguments are read in the order writeToParcel writes them: eventType, arg1,
            // arg2, info, data. Changing either side alone shifts every later field.
            return new AiuiEventIpc(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readBundle());
        }

        @Override
        public AiuiEventIpc[] newArray(int size) {
            return new AiuiEventIpc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeInt(arg1);
        dest.writeInt(arg2);
        dest.writeString(info);
        dest.writeBundle(data);
    }

    public AiuiEventIpc() {
    }
}
