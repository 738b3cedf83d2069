/*
 * Carries an MSCSessionInfo's six fields across processes as a Parcelable, always in the order
 * errorcode, epstatues, rsltstatus, sesstatus, buflen, buffer. The copy constructor remembers its
 * source in wrappedInfo. readFromParcel then pushes the values it reads back into that source, so
 * the caller's original object sees the result that came back over the parcel.
 */
package com.solnetor.yd.speech.msc.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnetor.msc.MSCSessionInfo;

public class MSCSessionInfoIpc extends MSCSessionInfo implements Parcelable {

    /**
     * Transient and never written to the parcel, so it stays null on instances built by CREATOR.
     * Only the copy constructor sets it.
     */
    public transient MSCSessionInfo wrappedInfo;

    public MSCSessionInfoIpc(int errorcode, int epstatues, int rsltstatus, int sesstatus, int buflen, byte[] buffer) {
        this.errorcode = errorcode;
        this.epstatues = epstatues;
        this.rsltstatus = rsltstatus;
        this.sesstatus = sesstatus;
        this.buflen = buflen;
        this.buffer = buffer;
    }

    public void readFromParcel(Parcel in) {
        errorcode = in.readInt();
        epstatues = in.readInt();
        rsltstatus = in.readInt();
        sesstatus = in.readInt();
        buflen = in.readInt();
        buffer = in.createByteArray();
        // Mirrors the freshly read values into the wrapped original. The new buffer array is
        // assigned by reference, so both objects share it. When wrappedInfo is null, only this
        // object changes.
        if (wrappedInfo != null) {
            wrappedInfo.errorcode = errorcode;
            wrappedInfo.epstatues = epstatues;
            wrappedInfo.rsltstatus = rsltstatus;
            wrappedInfo.sesstatus = sesstatus;
            wrappedInfo.buflen = buflen;
            wrappedInfo.buffer = buffer;
        }
    }

    public static Creator<MSCSessionInfoIpc> CREATOR = new Creator<MSCSessionInfoIpc>() {
        @Override
        public MSCSessionInfoIpc createFromParcel(Parcel in) {
            // Reads five ints and then the byte array, matching the order writeToParcel writes.
            // This path never sets wrappedInfo.
            return new MSCSessionInfoIpc(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.createByteArray());
        }

        @Override
        public MSCSessionInfoIpc[] newArray(int size) {
            return new MSCSessionInfoIpc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorcode);
        dest.writeInt(epstatues);
        dest.writeInt(rsltstatus);
        dest.writeInt(sesstatus);
        dest.writeInt(buflen);
        dest.writeByteArray(buffer);
    }

    /**
     * Copies the field values from the source, sharing its buffer array rather than cloning it. It
     * then records the source so readFromParcel can write back into it.
     */
    public MSCSessionInfoIpc(MSCSessionInfo mscSessionInfo) {
        this(mscSessionInfo.errorcode, mscSessionInfo.epstatues, mscSessionInfo.rsltstatus,
                mscSessionInfo.sesstatus, mscSessionInfo.buflen, mscSessionInfo.buffer);
        wrappedInfo = mscSessionInfo;
    }
}
