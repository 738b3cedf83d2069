/*
 * Binder plumbing for a single interface. A caller gets an IAppidService from Stub.asInterface,
 * which yields the service object itself in the same process or a Proxy around a remote binder.
 * Each Proxy method marshals its arguments under one transaction code; the Stub's onTransact
 * unmarshals them by the same code, calls the subclass implementation and writes the results back.
 * Both ends must read and write the same fields in the same order, and in-out arrays and session
 * objects are filled in place when the call returns.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solnetor.hpr.yd.speech.msc.ipc.MSCSessionInfoIpc;

/**
 * Binder interface of the app-id services (Appid0Service ...): the cloud client's calls, each run
 * by the service's in-process agent. Array arguments and the session info are in-out: what the
 * service writes into them comes back to the caller.
 */
public interface IAppidService extends IInterface {
    /**
     * The callback crosses as a strong binder and the returned agent comes back the same way; null
     * is allowed in both directions.
     */
    IAiuiAgentIpc createSession(String appid, String scene, String user, AiuiListenerIpc callback) throws RemoteException;

    /**
     * The flag is sent as the int 1 or 0; nothing besides the int result comes back.
     */
    int setEnabled(String appid, boolean enabled) throws RemoteException;

    /**
     * Purely in-only: one string goes out and one int comes back.
     */
    int getStatus(String user) throws RemoteException;

    /**
     * text is in-only, while contacts, extra and buffer are in-out; e.g. with contacts of 8 bytes
     * and extra null, contacts returns as 8 bytes holding what the service left in them, and extra
     * stays null.
     */
    int uploadData(String text, byte[] contacts, byte[] extra, byte[] buffer) throws RemoteException;

    /**
     * Returns a fresh array. contacts, extra and error are in-out, timeout is in-only, and a
     * non-null session is refreshed from the service's copy; e.g. a 64-byte error array comes back
     * as the same 64-byte array, filled in place.
     */
    byte[] sendRequest(String text, byte[] contacts, byte[] extra, int timeout, byte[] error, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * buffer is a char array and st a byte array; both are in-out, and the int is the service's
     * result.
     */
    int writeAudio(char[] buffer, byte[] st) throws RemoteException;

    /**
     * Same marshalling as writeAudio under its own code: params and result come back into the
     * caller's arrays.
     */
    int stopSession(char[] params, byte[] result) throws RemoteException;

    /**
     * text and sql are in-out, and the session, when given, is refreshed after the call.
     */
    int appendAudio(char[] text, byte[] sql, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * cn is in-only; the fresh return array is read first, then vgrammar and result are filled and
     * the session refreshed.
     */
    byte[] fetchResult(String cn, byte[] vgrammar, byte[] result, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * Marshalled like fetchResult, but with no session and an int result.
     */
    int updateConfig(String cn, byte[] vgrammar, byte[] result) throws RemoteException;

    /**
     * Same argument handling as appendAudio under its own code.
     */
    int finishAudio(char[] text, byte[] sql, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * Same shape as writeAudio: one in-out char array, one in-out byte array and an int result.
     */
    int initEngine(char[] buffer, byte[] st) throws RemoteException;

    /**
     * Only Text and the session are sent; the returned bytes are a fresh array, and Text is filled
     * in place.
     */
    byte[] getBuffer(char[] Text, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * The only call with three in-out arrays of mixed types: params as chars, then result and text
     * as bytes.
     */
    int startSession(char[] params, byte[] result, byte[] text) throws RemoteException;

    /**
     * Marshalled exactly like getBuffer, under its own code.
     */
    byte[] getKeyData(char[] text, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * The result travels as an int; the Proxy treats any nonzero value as true.
     */
    boolean isAuthorized(String cn) throws RemoteException;

    /**
     * Returns an int; vgrammar is in-out and the session is refreshed.
     */
    int submitData(String cn, byte[] vgrammar, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * Like submitData, but returns a fresh byte array.
     */
    byte[] getResultData(String cn, byte[] vgrammar, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * Returns a fresh char array; vgrammar and grm are in-out and the session is refreshed.
     */
    char[] readResult(String cn, byte[] vgrammar, byte[] grm, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * offset and length are plain in-only ints, sent between the arrays and the session; content
     * and encoding come back filled.
     */
    int writeRange(char[] content, byte[] encoding, int offset, int length, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * Returns a fresh byte array; Text is in-only and contacts is in-out.
     */
    byte[] getSessionData(String Text, byte[] contacts, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * Returns a fresh char array; vgrammar is in-out.
     */
    char[] readText(String cn, byte[] vgrammar, MSCSessionInfoIpc session) throws RemoteException;

    /**
     * Service-side base: a subclass supplies the 22 methods, and onTransact turns each incoming
     * parcel into one call on them. Because the constructor registers this object under
     * DESCRIPTOR, asInterface returns it directly to callers in the same process.
     */
    public static abstract class Stub extends Binder implements IAppidService {
        /**
         * Interface token: every Proxy call writes it first and every case below checks it. It is
         * also the key for queryLocalInterface, so changing it on one end breaks both the remote
         * and the in-process path.
         */
        private static final String DESCRIPTOR = "com.solnetor.hpr.speechsdk.recognition.IAppidService";

        /**
         * Each code picks one method, and Stub and Proxy share these constants, so a number must
         * stay paired with its method on both ends. 1 equals IBinder.FIRST_CALL_TRANSACTION, the
         * lowest code the framework leaves to user calls.
         */
        static final int TRANSACTION_createSession = 1;
        static final int TRANSACTION_setEnabled = 2;
        static final int TRANSACTION_getStatus = 3;
        static final int TRANSACTION_uploadData = 4;
        static final int TRANSACTION_sendRequest = 5;
        static final int TRANSACTION_writeAudio = 6;
        static final int TRANSACTION_stopSession = 7;
        static final int TRANSACTION_appendAudio = 8;
        static final int TRANSACTION_fetchResult = 9;
        static final int TRANSACTION_updateConfig = 10;
        static final int TRANSACTION_finishAudio = 11;
        static final int TRANSACTION_initEngine = 12;
        static final int TRANSACTION_getBuffer = 13;
        static final int TRANSACTION_startSession = 14;
        static final int TRANSACTION_getKeyData = 15;
        static final int TRANSACTION_isAuthorized = 16;
        static final int TRANSACTION_submitData = 17;
        static final int TRANSACTION_getResultData = 18;
        static final int TRANSACTION_readResult = 19;
        static final int TRANSACTION_writeRange = 20;
        static final int TRANSACTION_getSessionData = 21;
        static final int TRANSACTION_readText = 22;

        public Stub() {
            // Without this registration queryLocalInterface would find nothing, and even
            // in-process callers would go through a Proxy and copy every argument.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, and a proxy otherwise.
         */
        public static IAppidService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            // In the service's own process this finds the Stub, so calls skip parceling entirely.
            // The implementation then receives the caller's own arrays and session object and
            // changes them directly rather than through copies.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppidService) {
                return (IAppidService) iin;
            }
            // Any other binder is wrapped without a check; a binder for a different interface is
            // only rejected at the first call, when enforceInterface on the far side throws.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder; Proxy.asBinder returns the remote binder instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every case follows one layout: check the token, read the arguments in the Proxy's
            // write order and call the implementation. It then writes writeNoException, the return
            // value, each in-out argument in argument order, and finally the session flag and
            // body. The Proxy reads the reply in that same order, so a change on one side must be
            // mirrored on the other.
            switch (code) {
                // The framework's descriptor query is answered with the descriptor alone, with no
                // token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_createSession: {
                    // Throws SecurityException when the first field is not DESCRIPTOR, so a parcel
                    // built for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String appid = data.readString();
                    String scene = data.readString();
                    String user = data.readString();
                    // The callback arrives as a strong binder and is turned back into an interface
                    // through AiuiListenerIpc.Stub.asInterface.
                    AiuiListenerIpc callback = AiuiListenerIpc.Stub.asInterface(data.readStrongBinder());
                    // For a remote call this runs on a Binder thread, so implementations can be
                    // entered by several callers at once.
                    IAiuiAgentIpc _ret = this.createSession(appid, scene, user, callback);
                    reply.writeNoException();
                    // A null result from the implementation must not be dereferenced, so it is
                    // sent as a null binder.
                    reply.writeStrongBinder(_ret != null ? _ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String appid = data.readString();
                    // Any nonzero int counts as true, matching the 1 or 0 the Proxy sends.
                    boolean enabled = data.readInt() != 0;
                    int _ret = this.setEnabled(appid, enabled);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String user = data.readString();
                    int _ret = this.getStatus(user);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    return true;
                }
                case TRANSACTION_uploadData: {
                    data.enforceInterface(DESCRIPTOR);
                    String text = data.readString();
                    // createByteArray yields null for an array the caller sent as null, so the
                    // implementation must accept null for each array argument.
                    byte[] contacts = data.createByteArray();
                    byte[] extra = data.createByteArray();
                    byte[] buffer = data.createByteArray();
                    int _ret = this.uploadData(text, contacts, extra, buffer);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    // The same array objects are written back after the call, so the reply carries
                    // whatever the implementation stored in them, in the order contacts, extra,
                    // buffer. Their lengths cannot change, because a Java array's length is fixed
                    // and the implementation holds only references to these arrays.
                    reply.writeByteArray(contacts);
                    reply.writeByteArray(extra);
                    reply.writeByteArray(buffer);
                    return true;
                }
                case TRANSACTION_sendRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String text = data.readString();
                    byte[] contacts = data.createByteArray();
                    byte[] extra = data.createByteArray();
                    int timeout = data.readInt();
                    byte[] error = data.createByteArray();
                    // A leading int marks whether a session follows: 0 gives the implementation
                    // null, and the reply then sends 0 again, so the Proxy reads no body; e.g. a
                    // caller passing no session sends 0 and gets 0 back.
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    byte[] _ret = this.sendRequest(text, contacts, extra, timeout, error, session);
                    reply.writeNoException();
                    // The return array goes first, before the in-out arrays, because the Proxy
                    // reads it first.
                    reply.writeByteArray(_ret);
                    reply.writeByteArray(contacts);
                    reply.writeByteArray(extra);
                    reply.writeByteArray(error);
                    // The session is written back after the implementation has run, so any field
                    // it changed reaches the caller's object.
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_writeAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    // Char arrays follow the same null rules as byte arrays: null in, null passed
                    // on, null written back.
                    char[] buffer = data.createCharArray();
                    byte[] st = data.createByteArray();
                    int _ret = this.writeAudio(buffer, st);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeCharArray(buffer);
                    reply.writeByteArray(st);
                    return true;
                }
                case TRANSACTION_stopSession: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] params = data.createCharArray();
                    byte[] result = data.createByteArray();
                    int _ret = this.stopSession(params, result);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeCharArray(params);
                    reply.writeByteArray(result);
                    return true;
                }
                // Reply for appendAudio: int result, text, sql, then the session flag; finishAudio
                // repeats this layout under its own code.
                case TRANSACTION_appendAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] text = data.createCharArray();
                    byte[] sql = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    int _ret = this.appendAudio(text, sql, session);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeCharArray(text);
                    reply.writeByteArray(sql);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reply for fetchResult: the fresh array, vgrammar, result, then the session flag
                // and body.
                case TRANSACTION_fetchResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String cn = data.readString();
                    byte[] vgrammar = data.createByteArray();
                    byte[] result = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    byte[] _ret = this.fetchResult(cn, vgrammar, result, session);
                    reply.writeNoException();
                    reply.writeByteArray(_ret);
                    reply.writeByteArray(vgrammar);
                    reply.writeByteArray(result);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // updateConfig has no session, so nothing follows its two byte arrays.
                case TRANSACTION_updateConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String cn = data.readString();
                    byte[] vgrammar = data.createByteArray();
                    byte[] result = data.createByteArray();
                    int _ret = this.updateConfig(cn, vgrammar, result);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeByteArray(vgrammar);
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_finishAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] text = data.createCharArray();
                    byte[] sql = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    int _ret = this.finishAudio(text, sql, session);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeCharArray(text);
                    reply.writeByteArray(sql);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // initEngine is marshalled exactly like writeAudio; only the code tells them
                // apart.
                case TRANSACTION_initEngine: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] buffer = data.createCharArray();
                    byte[] st = data.createByteArray();
                    int _ret = this.initEngine(buffer, st);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeCharArray(buffer);
                    reply.writeByteArray(st);
                    return true;
                }
                // Reply for getBuffer: the fresh array, then Text, then the session flag.
                case TRANSACTION_getBuffer: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] Text = data.createCharArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    byte[] _ret = this.getBuffer(Text, session);
                    reply.writeNoException();
                    reply.writeByteArray(_ret);
                    reply.writeCharArray(Text);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The three in-out arrays are written back in argument order: params, result,
                // text.
                case TRANSACTION_startSession: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] params = data.createCharArray();
                    byte[] result = data.createByteArray();
                    byte[] text = data.createByteArray();
                    int _ret = this.startSession(params, result, text);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeCharArray(params);
                    reply.writeByteArray(result);
                    reply.writeByteArray(text);
                    return true;
                }
                case TRANSACTION_getKeyData: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] text = data.createCharArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    byte[] _ret = this.getKeyData(text, session);
                    reply.writeNoException();
                    reply.writeByteArray(_ret);
                    reply.writeCharArray(text);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The boolean result is sent as 1 or 0.
                case TRANSACTION_isAuthorized: {
                    data.enforceInterface(DESCRIPTOR);
                    String cn = data.readString();
                    boolean _ret = this.isAuthorized(cn);
                    reply.writeNoException();
                    reply.writeInt(_ret ? 1 : 0);
                    return true;
                }
                // Reply for submitData: the int, then vgrammar, then the session.
                case TRANSACTION_submitData: {
                    data.enforceInterface(DESCRIPTOR);
                    String cn = data.readString();
                    byte[] vgrammar = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    int _ret = this.submitData(cn, vgrammar, session);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeByteArray(vgrammar);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getResultData: {
                    data.enforceInterface(DESCRIPTOR);
                    String cn = data.readString();
                    byte[] vgrammar = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    byte[] _ret = this.getResultData(cn, vgrammar, session);
                    reply.writeNoException();
                    reply.writeByteArray(_ret);
                    reply.writeByteArray(vgrammar);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reply for readResult: the fresh char array, vgrammar, grm, then the session.
                case TRANSACTION_readResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String cn = data.readString();
                    byte[] vgrammar = data.createByteArray();
                    byte[] grm = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    char[] _ret = this.readResult(cn, vgrammar, grm, session);
                    reply.writeNoException();
                    reply.writeCharArray(_ret);
                    reply.writeByteArray(vgrammar);
                    reply.writeByteArray(grm);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_writeRange: {
                    data.enforceInterface(DESCRIPTOR);
                    char[] content = data.createCharArray();
                    byte[] encoding = data.createByteArray();
                    // offset and length sit between the arrays and the session flag, the same
                    // place writeRange writes them; they are in-only and are not written back.
                    int offset = data.readInt();
                    int length = data.readInt();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    int _ret = this.writeRange(content, encoding, offset, length, session);
                    reply.writeNoException();
                    reply.writeInt(_ret);
                    reply.writeCharArray(content);
                    reply.writeByteArray(encoding);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reply for getSessionData: the fresh array, contacts, then the session.
                case TRANSACTION_getSessionData: {
                    data.enforceInterface(DESCRIPTOR);
                    String Text = data.readString();
                    byte[] contacts = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    byte[] _ret = this.getSessionData(Text, contacts, session);
                    reply.writeNoException();
                    reply.writeByteArray(_ret);
                    reply.writeByteArray(contacts);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reply for readText: the fresh char array, vgrammar, then the session.
                case TRANSACTION_readText: {
                    data.enforceInterface(DESCRIPTOR);
                    String cn = data.readString();
                    byte[] vgrammar = data.createByteArray();
                    MSCSessionInfoIpc session = data.readInt() != 0 ? MSCSessionInfoIpc.CREATOR.createFromParcel(data) : null;
                    char[] _ret = this.readText(cn, vgrammar, session);
                    reply.writeNoException();
                    reply.writeCharArray(_ret);
                    reply.writeByteArray(vgrammar);
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which answers the framework's own
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a binder living elsewhere. Each method packs its arguments into a pooled
         * data parcel, makes a blocking transact and unpacks the reply into the return value, the
         * caller's own in-out arrays and the session object. The caller's arrays therefore change
         * after the call, just as they do on the in-process path.
         */
        public static class Proxy implements IAppidService {
            /**
             * The binder every call is sent to; it is never replaced, so once the service process
             * is gone every later call throws.
             */
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IAiuiAgentIpc createSession(String appid, String scene, String user, AiuiListenerIpc callback) throws RemoteException {
                // Both parcels come from the framework's pool and go back in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appid);
                    data.writeString(scene);
                    data.writeString(user);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // run the method, and transact throws RemoteException if the service process
                    // is gone.
                    remote.transact(TRANSACTION_createSession, data, reply, 0);
                    // Rethrows any exception the Stub wrote in place of writeNoException; after
                    // writeNoException it only moves past the header to the result.
                    reply.readException();
                    // The agent binder is turned back into an interface through
                    // IAiuiAgentIpc.Stub.asInterface.
                    IAiuiAgentIpc _ret = IAiuiAgentIpc.Stub.asInterface(reply.readStrongBinder());
                    return _ret;
                } finally {
                    // Recycling comes after the result is extracted; the returned interface or
                    // array stays valid because it no longer refers to the parcel.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setEnabled(String appid, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appid);
                    // true is sent as 1 and false as 0.
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                    int _ret = reply.readInt();
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus(String user) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(user);
                    remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    // getStatus carries no in-out data, so the int is the whole reply.
                    int _ret = reply.readInt();
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int uploadData(String text, byte[] contacts, byte[] extra, byte[] buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeByteArray(contacts);
                    data.writeByteArray(extra);
                    data.writeByteArray(buffer);
                    remote.transact(TRANSACTION_uploadData, data, reply, 0);
                    reply.readException();
                    int _ret = reply.readInt();
                    // readByteArray into an existing array copies the received bytes into it and
                    // throws when the lengths differ. With this Stub on the far side they always
                    // match, since it writes back the array it read; e.g. 4 bytes sent come back
                    // as 4 bytes copied in place.
                    if (contacts != null) {
                        reply.readByteArray(contacts);
                    } else {
                        // The caller sent null, so the reply holds null here too; createByteArray
                        // still has to consume that entry so the next field lines up.
                        reply.createByteArray();
                    }
                    if (extra != null) {
                        reply.readByteArray(extra);
                    } else {
                        reply.createByteArray();
                    }
                    if (buffer != null) {
                        reply.readByteArray(buffer);
                    } else {
                        reply.createByteArray();
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] sendRequest(String text, byte[] contacts, byte[] extra, int timeout, byte[] error, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeByteArray(contacts);
                    data.writeByteArray(extra);
                    data.writeInt(timeout);
                    data.writeByteArray(error);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_sendRequest, data, reply, 0);
                    reply.readException();
                    // For sendRequest the reply runs: fresh array, contacts, extra, error, session
                    // flag. A null return from the implementation arrives here as null, not as an
                    // empty array.
                    byte[] _ret = reply.createByteArray();
                    if (contacts != null) {
                        reply.readByteArray(contacts);
                    } else {
                        reply.createByteArray();
                    }
                    if (extra != null) {
                        reply.readByteArray(extra);
                    } else {
                        reply.createByteArray();
                    }
                    if (error != null) {
                        reply.readByteArray(error);
                    } else {
                        reply.createByteArray();
                    }
                    // The body is read only when the service sent one and the caller has an object
                    // to fill. With this Stub the flag is 1 exactly when a session went out, so
                    // both conditions hold together.
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int writeAudio(char[] buffer, byte[] st) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(buffer);
                    data.writeByteArray(st);
                    remote.transact(TRANSACTION_writeAudio, data, reply, 0);
                    reply.readException();
                    // writeAudio reply: the int, then buffer as chars, then st as bytes.
                    int _ret = reply.readInt();
                    if (buffer != null) {
                        // readCharArray has the same length rule as readByteArray: the service's
                        // copy has the caller's length, so it fits.
                        reply.readCharArray(buffer);
                    } else {
                        reply.createCharArray();
                    }
                    if (st != null) {
                        reply.readByteArray(st);
                    } else {
                        reply.createByteArray();
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopSession(char[] params, byte[] result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(params);
                    data.writeByteArray(result);
                    remote.transact(TRANSACTION_stopSession, data, reply, 0);
                    reply.readException();
                    // stopSession reads back exactly like writeAudio.
                    int _ret = reply.readInt();
                    if (params != null) {
                        reply.readCharArray(params);
                    } else {
                        reply.createCharArray();
                    }
                    if (result != null) {
                        reply.readByteArray(result);
                    } else {
                        reply.createByteArray();
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int appendAudio(char[] text, byte[] sql, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(text);
                    data.writeByteArray(sql);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_appendAudio, data, reply, 0);
                    reply.readException();
                    // appendAudio reply: the int, text, sql, then the session flag and body.
                    int _ret = reply.readInt();
                    if (text != null) {
                        reply.readCharArray(text);
                    } else {
                        reply.createCharArray();
                    }
                    if (sql != null) {
                        reply.readByteArray(sql);
                    } else {
                        reply.createByteArray();
                    }
                    // When the caller passed a session, its fields are overwritten in place with
                    // the service's values; no new object is created.
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] fetchResult(String cn, byte[] vgrammar, byte[] result, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    data.writeByteArray(vgrammar);
                    data.writeByteArray(result);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_fetchResult, data, reply, 0);
                    reply.readException();
                    // fetchResult reads the fresh array first, then vgrammar and result.
                    byte[] _ret = reply.createByteArray();
                    if (vgrammar != null) {
                        reply.readByteArray(vgrammar);
                    } else {
                        reply.createByteArray();
                    }
                    if (result != null) {
                        reply.readByteArray(result);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int updateConfig(String cn, byte[] vgrammar, byte[] result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    data.writeByteArray(vgrammar);
                    data.writeByteArray(result);
                    remote.transact(TRANSACTION_updateConfig, data, reply, 0);
                    reply.readException();
                    // updateConfig ends after its two arrays; no session flag is read.
                    int _ret = reply.readInt();
                    if (vgrammar != null) {
                        reply.readByteArray(vgrammar);
                    } else {
                        reply.createByteArray();
                    }
                    if (result != null) {
                        reply.readByteArray(result);
                    } else {
                        reply.createByteArray();
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int finishAudio(char[] text, byte[] sql, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(text);
                    data.writeByteArray(sql);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_finishAudio, data, reply, 0);
                    reply.readException();
                    // finishAudio's reply matches appendAudio's layout.
                    int _ret = reply.readInt();
                    if (text != null) {
                        reply.readCharArray(text);
                    } else {
                        reply.createCharArray();
                    }
                    if (sql != null) {
                        reply.readByteArray(sql);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int initEngine(char[] buffer, byte[] st) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(buffer);
                    data.writeByteArray(st);
                    remote.transact(TRANSACTION_initEngine, data, reply, 0);
                    reply.readException();
                    // initEngine's reply matches writeAudio's layout.
                    int _ret = reply.readInt();
                    if (buffer != null) {
                        reply.readCharArray(buffer);
                    } else {
                        reply.createCharArray();
                    }
                    if (st != null) {
                        reply.readByteArray(st);
                    } else {
                        reply.createByteArray();
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getBuffer(char[] Text, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(Text);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getBuffer, data, reply, 0);
                    reply.readException();
                    // getBuffer reads the fresh array, then Text, then the session flag.
                    byte[] _ret = reply.createByteArray();
                    if (Text != null) {
                        reply.readCharArray(Text);
                    } else {
                        reply.createCharArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startSession(char[] params, byte[] result, byte[] text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(params);
                    data.writeByteArray(result);
                    data.writeByteArray(text);
                    remote.transact(TRANSACTION_startSession, data, reply, 0);
                    reply.readException();
                    // startSession reads three in-out arrays after the int: params as chars, then
                    // result and text as bytes.
                    int _ret = reply.readInt();
                    if (params != null) {
                        reply.readCharArray(params);
                    } else {
                        reply.createCharArray();
                    }
                    if (result != null) {
                        reply.readByteArray(result);
                    } else {
                        reply.createByteArray();
                    }
                    if (text != null) {
                        reply.readByteArray(text);
                    } else {
                        reply.createByteArray();
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getKeyData(char[] text, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(text);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getKeyData, data, reply, 0);
                    reply.readException();
                    // getKeyData's reply matches getBuffer's layout.
                    byte[] _ret = reply.createByteArray();
                    if (text != null) {
                        reply.readCharArray(text);
                    } else {
                        reply.createCharArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAuthorized(String cn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    remote.transact(TRANSACTION_isAuthorized, data, reply, 0);
                    reply.readException();
                    // The Stub sends 1 or 0, and this turns it back into a boolean.
                    boolean _ret = reply.readInt() != 0;
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int submitData(String cn, byte[] vgrammar, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    data.writeByteArray(vgrammar);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_submitData, data, reply, 0);
                    reply.readException();
                    // submitData reads the int, then vgrammar, then the session flag.
                    int _ret = reply.readInt();
                    if (vgrammar != null) {
                        reply.readByteArray(vgrammar);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getResultData(String cn, byte[] vgrammar, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    data.writeByteArray(vgrammar);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getResultData, data, reply, 0);
                    reply.readException();
                    // getResultData reads a fresh array, then vgrammar, then the session flag.
                    byte[] _ret = reply.createByteArray();
                    if (vgrammar != null) {
                        reply.readByteArray(vgrammar);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public char[] readResult(String cn, byte[] vgrammar, byte[] grm, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    data.writeByteArray(vgrammar);
                    data.writeByteArray(grm);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_readResult, data, reply, 0);
                    reply.readException();
                    // readResult reads a fresh char array, then vgrammar and grm.
                    char[] _ret = reply.createCharArray();
                    if (vgrammar != null) {
                        reply.readByteArray(vgrammar);
                    } else {
                        reply.createByteArray();
                    }
                    if (grm != null) {
                        reply.readByteArray(grm);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int writeRange(char[] content, byte[] encoding, int offset, int length, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeCharArray(content);
                    data.writeByteArray(encoding);
                    // offset and length go after the arrays and before the session flag, where the
                    // Stub reads them.
                    data.writeInt(offset);
                    data.writeInt(length);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_writeRange, data, reply, 0);
                    reply.readException();
                    // Only content, encoding and the session come back; offset and length are not
                    // returned.
                    int _ret = reply.readInt();
                    if (content != null) {
                        reply.readCharArray(content);
                    } else {
                        reply.createCharArray();
                    }
                    if (encoding != null) {
                        reply.readByteArray(encoding);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getSessionData(String Text, byte[] contacts, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(Text);
                    data.writeByteArray(contacts);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getSessionData, data, reply, 0);
                    reply.readException();
                    // getSessionData reads a fresh array, then contacts; Text is not returned.
                    byte[] _ret = reply.createByteArray();
                    if (contacts != null) {
                        reply.readByteArray(contacts);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public char[] readText(String cn, byte[] vgrammar, MSCSessionInfoIpc session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    data.writeByteArray(vgrammar);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_readText, data, reply, 0);
                    reply.readException();
                    // readText reads a fresh char array, then vgrammar, then the session flag.
                    char[] _ret = reply.createCharArray();
                    if (vgrammar != null) {
                        reply.readByteArray(vgrammar);
                    } else {
                        reply.createByteArray();
                    }
                    if (reply.readInt() != 0 && session != null) {
                        session.readFromParcel(reply);
                    }
                    return _ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
