/*
 * Declares a binder callback for process events and a Stub that turns incoming transactions back
 * into those callbacks. A sender picks one of four events by transaction code. Stub.onTransact
 * checks the interface token, reads the arguments from the parcel in a fixed order and calls the
 * matching abstract method, which a subclass implements. A nullable component name is read through
 * a helper that expects an int presence flag before the object. The event cases write nothing to
 * the reply.
 */
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVivoProcessObserver extends IInterface{
	/**
	 * Each type is a distinct bit (1, 2, 4, 8), so types can be OR-ed into one mask; for example,
	 * TYPE_ACTIVITY | TYPE_SERVICE is 3.
	 */
	public static final int TYPE_ACTIVITY = 1;
	public static final int TYPE_SERVICE = 1<<1;
	public static final int TYPE_DIE = 1<<2;
	public static final int TYPE_CREATED = 1<<3;

	public abstract void onForegroundActivitiesChanged(int pid, int uid,
            boolean foregroundActivities, String activityName, String packageName, ComponentName topActivity);
	public abstract void onForegroundServicesChanged(int pid, int uid,
            int serviceTypes, String serviceName, String packageName);
	public abstract void onProcessDied(int pid, int uid, String processName, String reason);
	public abstract void onProcessCreated(int pid, int uid, String processName, String reason);

    public static abstract class Stub extends Binder implements IVivoProcessObserver{
	    /**
	     * Codes start at 1, which equals FIRST_CALL_TRANSACTION, so all four fall inside the range
	     * where the interface token is enforced.
	     */
	    static final int TRANSACTION_onForegroundActivitiesChanged = 1;
	    static final int TRANSACTION_onForegroundServicesChanged = 2;
	    static final int TRANSACTION_onProcessDied = 3;
	    static final int TRANSACTION_onProcessCreated = 4;
	
	    /** Construct the stub and attach it to the interface. */
	    public Stub() {
	    	// Registering the descriptor lets queryLocalInterface on this binder return the object
	    	// itself for callers in the same process.
	    	this.attachInterface(this, Stub.DESCRIPTOR);
	    }
	
		public IBinder asBinder()
		{
		    return this;
		}
	
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException
		{
		// Every call transaction code, known or not, must carry this interface's token.
		if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
		{
			data.enforceInterface(DESCRIPTOR);
		}
		switch (code)
		{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onForegroundActivitiesChanged:
			{
				// Reads must match the sender's write order: two ints, an int flag, two strings,
				// then the nullable component.
				final int pid = data.readInt();
				final int uid = data.readInt();
				// A boolean travels as an int, and any non-zero value means true.
				final boolean foregroundActivities = data.readInt() != 0;
				final String activityName = data.readString();
				final String packageName = data.readString();
		          final ComponentName topActivity = (ComponentName)NullableParcelHelper.readNullableParcelable(data, ComponentName.CREATOR);
				this.onForegroundActivitiesChanged(pid, uid, foregroundActivities, activityName, packageName, topActivity);
				return true;
			}
			case TRANSACTION_onForegroundServicesChanged:
			{
				final int pid = data.readInt();
				final int uid = data.readInt();
				final int serviceTypes = data.readInt();
				final String serviceName = data.readString();
				final String packageName = data.readString();
				this.onForegroundServicesChanged(pid, uid, serviceTypes, serviceName, packageName);
				return true;
			}
			case TRANSACTION_onProcessDied:
			{
				final int pid = data.readInt();
				final int uid = data.readInt();
				final String name = data.readString();
				final String packageName = data.readString();
				// The second string read here is passed as the reason argument.
				this.onProcessDied(pid, uid, name, packageName);
				return true;
			}
			case TRANSACTION_onProcessCreated:
			{
				final int pid = data.readInt();
				final int uid = data.readInt();
				final String name = data.readString();
				final String packageName = data.readString();
				this.onProcessCreated(pid, uid, name, packageName);
				return true;
			}
		}
		// Codes not handled above, such as the standard ping or dump codes, fall back to Binder's
		// default handling.
		return super.onTransact(code, data, reply, flags);
		}
    }

    static class NullableParcelHelper {
        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // A zero int marks null and nothing more is read; otherwise the creator reads the
            // object that follows.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }
    }
	
	/**
	 * INTERFACE_TRANSACTION replies with this token, and enforceInterface requires it, so sender
	 * and receiver must use the same string.
	 */
	static final String DESCRIPTOR = "android.app.IVivoProcessObserver";
}
