/*
 * Wraps session info in a Parcelable that writes six fields in a fixed order and can read a reply
 * back into the object it was built from. Build it from an existing MSCSessionInfo and send it;
 * readFromParcel then copies the returned values into that original.
 */
package com.solnetor.hpr.yd.speech.msc.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnetor.msc.MSCSessionInfo;

public class MSCSessionInfoIpc extends MSCSessionInfo implements Parcelable {

	/**
	 * This field is not written to the parcel, so an instance made by CREATOR has it null, and
	 * readFromParcel then updates only that instance.
	 */
	public transient MSCSessionInfo sessionInfo;
	
	public static Creator<MSCSessionInfoIpc> CREATOR = new Creator<MSCSessionInfoIpc>() {

		public MSCSessionInfoIpc createFromParcel(Parcel in) {
			
			return new MSCSessionInfoIpc(in.readInt(),in.readInt(),in.readInt(),in.readInt(),in.readInt(),in.createByteArray());
		}

		public MSCSessionInfoIpc[] newArray(int size) {
			return new MSCSessionInfoIpc[size];
		}
	};
	
	public MSCSessionInfoIpc(int errorcode ,int epstatues,int rsltstatus,int sesstatues,int buflen,byte []buffer) {
		this.errorcode = errorcode;
		this.epstatues = epstatues;
		this.rsltstatus = rsltstatus;
		this.sesstatus = sesstatues;
		this.buflen = buflen;
		this.buffer = buffer;
	}
	/**
	 * The buffer array reference is shared, not copied; a null argument throws
	 * NullPointerException.
	 */
	public MSCSessionInfoIpc(MSCSessionInfo sessionInfo) {
		this(sessionInfo.errorcode, sessionInfo.epstatues, sessionInfo.rsltstatus, sessionInfo.sesstatus, sessionInfo.buflen, sessionInfo.buffer);
		this.sessionInfo = sessionInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(errorcode);
		out.writeInt(epstatues);
		out.writeInt(rsltstatus);
		out.writeInt(sesstatus);
		out.writeInt(buflen);
		out.writeByteArray(buffer);
	}
	
	/**
	 * Must read in writeToParcel's order; a null buffer written by writeByteArray comes back as
	 * null.
	 */
	public void readFromParcel(Parcel in) {
		this.errorcode = in.readInt();
		this.epstatues = in.readInt();
		this.rsltstatus = in.readInt();
		this.sesstatus = in.readInt();
		this.buflen = in.readInt();
		this.buffer = in.createByteArray();
		
		// 将结果更新到原对象
		if (sessionInfo != null) {
			sessionInfo.errorcode = this.errorcode;
			sessionInfo.epstatues = this.epstatues;
			sessionInfo.rsltstatus = this.rsltstatus;
			sessionInfo.sesstatus = this.sesstatus;
			sessionInfo.buflen = this.buflen;
			sessionInfo.buffer = this.buffer;
		}
	}
}
