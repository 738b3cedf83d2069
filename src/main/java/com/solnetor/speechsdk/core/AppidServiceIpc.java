/*
 * Declares a 22-method Binder interface for a remote service and the code that carries each call
 * between processes. A client passes an IBinder to Stub.asInterface and gets back either the
 * service object itself, when it lives in the same process, or a Proxy2. For each call, Proxy2
 * writes the interface token and the arguments into a Parcel, sends it under a numbered
 * transaction code and reads the reply. On the service side, a Stub subclass receives the call in
 * onTransact, reads the arguments in the same order, calls its own implementation and writes back
 * the result. Calls that take an MSCSessionInfoIpc treat it as in-out: it is sent when non-null,
 * and the service's possibly changed copy is read back into the caller's object, so both sides
 * must keep the same field order and the same code table.
 */
package com.solnetor.speechsdk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.solnetor.yd.speech.msc.ipc.MSCSessionInfoIpc;

/**
 * Every method declares RemoteException because a call through Proxy2 can fail in the Binder
 * layer, or can rethrow an exception that the service recorded in the reply; when asInterface
 * returns the local object, the calls are ordinary Java calls.
 */
public interface AppidServiceIpc extends IInterface{
    /**
     * Sent as a char array then a byte array; no session-info object travels with it, so the
     * returned int is the only thing that comes back.
     */
    int initSession(char[] session_id, byte[] param) throws RemoteException;

    /**
     * Sends three arrays, in the order char[], byte[], byte[], and returns the service's int;
     * unlike writeAudio and finishAudio, it carries no MSCSessionInfoIpc.
     */
    int appendData(char[] voice_id, byte[] audio_data, byte[] param) throws RemoteException;

    /**
     * The boolean crosses the wire as an int: the service writes 1 or 0, and the proxy treats any
     * non-zero value as true.
     */
    boolean isAuthorized(String appId) throws RemoteException;

    /**
     * Both byte arrays are sent whole after the appId string, and only an int comes back.
     */
    int saveLicense(String appId, byte[] ssid, byte[] license) throws RemoteException;

    int getStatus(String appId) throws RemoteException;

    /**
     * The flag is encoded as 1 or 0 by the proxy and decoded as "non-zero means true" by
     * onTransact.
     */
    int setDebugMode(String appId, boolean debug) throws RemoteException;

    int queryResult(char[] session_id, byte[] param) throws RemoteException;

    int stopSession(char[] session_id, byte[] param) throws RemoteException;

    /**
     * The three byte arrays are marshalled in declaration order, sign, content, keyPath, after
     * appId; swapping any two on one side only would pass the wrong bytes without any error.
     */
    int verifySignature(String appId, byte[] sign, byte[] content, byte[] keyPath) throws RemoteException;

    /**
     * dataLen is sent as its own int, placed between reqParmas and data; data is still sent whole
     * whatever dataLen holds, so relating the two is left to the service.
     */
    byte[] sendRequest(String appId, byte[] type, byte[] reqParmas, int dataLen, byte[] data, MSCSessionInfoIpc info) throws RemoteException;

    /**
     * The result is a byte array read before the session-info marker; info is updated in place
     * when present.
     */
    byte[] fetchConfig(String text_id, byte[] box_type, byte[] param, MSCSessionInfoIpc info) throws RemoteException;

    byte[] encodeText(char[] voice_id, MSCSessionInfoIpc info) throws RemoteException;

    byte[] getToken(String url, byte[] param, MSCSessionInfoIpc info) throws RemoteException;

    /**
     * The listener is passed as a Binder object so the service can call back into the caller's
     * process, and the result is itself a Binder-backed interface; in both directions, null is
     * sent as a null binder.
     */
    AiuiAgentIpc openChannel(String aiparam, String private_cdata, String params, AiuiListenerIpc listener) throws RemoteException;

    /**
     * Returns an int status and may update info in place; the id travels as a char array, like
     * finishAudio's.
     */
    int writeAudio(char[] voice_id, byte[] audio_data, MSCSessionInfoIpc info) throws RemoteException;

    int finishAudio(char[] voice_id, byte[] audio_data, MSCSessionInfoIpc info) throws RemoteException;

    /**
     * Returns text as a char array, read with createCharArray, then updates info in place if the
     * service sent it back.
     */
    char[] readText(String textId, byte[] param, MSCSessionInfoIpc info) throws RemoteException;

    /**
     * The full data_buffer is sent, not just the slice that offset and data_len describe; both
     * ints follow the buffer and are passed through unchanged.
     */
    int processChunk(char[] text_id, byte[] data_buffer, int offset, int data_len, MSCSessionInfoIpc info) throws RemoteException;

    /**
     * Takes only an id and optional session info, and returns a byte array.
     */
    byte[] synthesize(char[] session_id, MSCSessionInfoIpc info) throws RemoteException;

    int submitTask(String appId, byte[] taskParams, MSCSessionInfoIpc info) throws RemoteException;

    /**
     * Here voice_id is a String, written with writeString, unlike the char[] ids of writeAudio and
     * finishAudio; changing the type on one side would misread every field after it.
     */
    char[] recognize(String voice_id, byte[] audio_data, byte[] params, MSCSessionInfoIpc info) throws RemoteException;

    byte[] getResult(String appId, byte[] resultType, MSCSessionInfoIpc info) throws RemoteException;

    /**
     * Base class for the service side: a subclass supplies the interface methods, and the Stub,
     * being a Binder, receives remote calls in onTransact and routes each one to the matching
     * method.
     */
    public static abstract class  Stub extends Binder implements AppidServiceIpc{
        /**
         * Interface token written at the start of every request and checked by enforceInterface on
         * arrival; the client and the service must use the identical string. It is also the key
         * that attachInterface and queryLocalInterface use to find a local object.
         */
        private static final  String DESCRIPTOR = "com.solnetor.yd.speech.msc.ipc.IAppidServiceIpc";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, from 0 to 21, and their order
         * differs from the method declarations above. Proxy2 and onTransact both take codes from
         * this table, so renumbering an entry breaks any peer that still uses the old numbers.
         */
        static final  int TRANSACTION_isAuthorized = (IBinder.FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_setDebugMode = (IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_verifySignature = (IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_sendRequest = (IBinder.FIRST_CALL_TRANSACTION+3);
        static final int TRANSACTION_saveLicense = (IBinder.FIRST_CALL_TRANSACTION+4);
        static final int TRANSACTION_submitTask = (IBinder.FIRST_CALL_TRANSACTION+5);
        static final int TRANSACTION_getResult = (IBinder.FIRST_CALL_TRANSACTION+6);
        static final int TRANSACTION_getToken = (IBinder.FIRST_CALL_TRANSACTION+7);
        static final int TRANSACTION_fetchConfig = (IBinder.FIRST_CALL_TRANSACTION+8);
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION+9);
        static final int TRANSACTION_readText = (IBinder.FIRST_CALL_TRANSACTION+10);
        static final int TRANSACTION_initSession = (IBinder.FIRST_CALL_TRANSACTION+11);
        static final int TRANSACTION_synthesize = (IBinder.FIRST_CALL_TRANSACTION+12);
        static final int TRANSACTION_finishAudio = (IBinder.FIRST_CALL_TRANSACTION+13);
        static final  int TRANSACTION_stopSession = (IBinder.FIRST_CALL_TRANSACTION+14);
        static final int TRANSACTION_recognize = (IBinder.FIRST_CALL_TRANSACTION+15);
        static final int TRANSACTION_writeAudio = (IBinder.FIRST_CALL_TRANSACTION+16);
        static final int TRANSACTION_appendData = (IBinder.FIRST_CALL_TRANSACTION+17);
        static final int TRANSACTION_processChunk = (IBinder.FIRST_CALL_TRANSACTION+18);
        static final int TRANSACTION_encodeText = (IBinder.FIRST_CALL_TRANSACTION+19);
        static final int TRANSACTION_queryResult = (IBinder.FIRST_CALL_TRANSACTION+20);
        static final int TRANSACTION_openChannel = (IBinder.FIRST_CALL_TRANSACTION+21);
        /**
         * Returns the fallback that each proxy method uses when transact reports a code as
         * unhandled; it is null until Proxy2.sDefaultImpl is assigned.
         */
        public static AppidServiceIpc getDefaultImpl(){
            return Stub.Proxy2.sDefaultImpl;
        }
        /**
         * Registers this object under DESCRIPTOR so that asInterface, called in the same process,
         * finds it through queryLocalInterface and skips marshalling altogether.
         */
        public Stub(){
            this.attachInterface(this,DESCRIPTOR);
        }
        /**
         * Returns null for a null binder, the object itself when the binder is local and
         * implements this interface, and otherwise a new Proxy2 wrapping the binder; each call on
         * a remote binder allocates a new proxy.
         */
        public static AppidServiceIpc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object that is registered under the same
            // descriptor but does not implement this interface from being cast.
            if ((iin != null) && (iin instanceof AppidServiceIpc)) {
                return ((AppidServiceIpc) iin);
            }
            return new AppidServiceIpc.Stub.Proxy2(obj);
        }
        /**
         * A Stub is its own Binder, so handing itself out lets it be written into a Parcel with
         * writeStrongBinder.
         */
        @Override
        public IBinder asBinder(){
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION is the framework's query for the interface name; it skips the
            // switch and is answered at the bottom with DESCRIPTOR.
            if(code!= INTERFACE_TRANSACTION){
                boolean _result = false;
                int _result1 = 0;
                byte[] _arg2 = null;
                // These holders start as null on every call and stay null when the caller sent the
                // 0 marker. Only one case runs per call, so the cases that share a holder never
                // see each other's values.
                MSCSessionInfoIpc msc =null;
                MSCSessionInfoIpc sessionInfoIpc =null;
                MSCSessionInfoIpc info =null;
                MSCSessionInfoIpc mscSessionInfoIpc2=null;
                MSCSessionInfoIpc mscSessionInfoIpc3= null;
                switch (code){
                    case TRANSACTION_isAuthorized:{
                        // enforceInterface consumes the leading token and throws SecurityException
                        // if it differs from DESCRIPTOR, before any argument is read.
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        _result = isAuthorized(_arg0);
                        reply.writeNoException();
                        // Encodes the boolean as 1 or 0, which the proxy reads back with "!= 0".
                        reply.writeInt(_result?1:0);
                        return  true;
                    }
                    case TRANSACTION_setDebugMode:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                       // Any non-zero int means true, so a caller sending 2 still enables the
                       // flag.
                       boolean _arg10 = data.readInt()!=0;
                        _result1 = setDebugMode(_arg0,_arg10);
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_verifySignature:{
                        data.enforceInterface(descriptor);
                        // Java evaluates the arguments left to right, so the reads happen in the
                        // order string, sign, content, keyPath, which matches the write order in
                        // the proxy's verifySignature.
                        _result1 = verifySignature(data.readString(),data.createByteArray(),data.createByteArray(),data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_sendRequest:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        byte[] _arg11 = data.createByteArray();
                        byte[] _arg23 = data.createByteArray();
                        // dataLen is read as a plain int between the two arrays, mirroring the
                        // proxy's write order exactly.
                        int _arg3 = data.readInt();
                        byte[] _arg4 = data.createByteArray();
                        // An int marker precedes the optional session info: 0 means the caller
                        // passed null and nothing follows; any other value means the object's
                        // fields follow and CREATOR rebuilds it.
                        if(data.readInt()!=0){
                            msc = MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }
                        byte[] result = sendRequest(_arg0,_arg11,_arg23,_arg3,_arg4,msc);
                        reply.writeNoException();
                        // The result array goes first, then the marker and session info; the proxy
                        // reads them back in this order.
                        reply.writeByteArray(result);
                        if(msc!=null){
                            reply.writeInt(1);
                            // Writes back the object that sendRequest may have changed, so the
                            // proxy can copy its new state into the caller's instance;
                            // PARCELABLE_WRITE_RETURN_VALUE marks it as a return value.
                            msc.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        }else{
                            // 0 is written only when the caller sent 0, so a proxy whose info was
                            // null never reaches readFromParcel.
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_saveLicense:{
                        data.enforceInterface(descriptor);
                        _result1 = saveLicense(data.readString(),data.createByteArray(),data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_submitTask:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        byte[] _arg12 = data.createByteArray();
                        if (0 != data.readInt()) {
                            sessionInfoIpc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }
                        // Unlike sendRequest, the result here is an int, written before the
                        // session-info marker.
                        int result = submitTask(_arg0, _arg12, sessionInfoIpc);
                        reply.writeNoException();
                        reply.writeInt(result);
                        if (sessionInfoIpc != null) {
                            reply.writeInt(1);
                            sessionInfoIpc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_getResult:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        byte[] _arg13 = data.createByteArray();
                        if (0 != data.readInt()) {
                            sessionInfoIpc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }

                        // getResult, getToken and fetchConfig share the same reply layout:
                        // byte-array result, then a 1 or 0 marker, then the object when the marker
                        // is 1.
                        byte[] result = getResult(_arg0, _arg13, sessionInfoIpc);
                        reply.writeNoException();
                        reply.writeByteArray(result);
                        if (sessionInfoIpc != null) {
                            reply.writeInt(1);
                            sessionInfoIpc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_getToken:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        byte[] _arg14 = data.createByteArray();
                        if (0 != data.readInt()) {
                            sessionInfoIpc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }

                        byte[] result = getToken(_arg0, _arg14, sessionInfoIpc);
                        reply.writeNoException();
                        reply.writeByteArray(result);
                        if (sessionInfoIpc != null) {
                            reply.writeInt(1);
                            sessionInfoIpc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_fetchConfig:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        byte[] _arg15 = data.createByteArray();
                        byte[] _arg25 = data.createByteArray();
                        if (0 != data.readInt()) {
                            sessionInfoIpc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }

                        byte[] result = fetchConfig(_arg0, _arg15, _arg25, sessionInfoIpc);
                        reply.writeNoException();
                        reply.writeByteArray(result);
                        if (sessionInfoIpc != null) {
                            reply.writeInt(1);
                            sessionInfoIpc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_getStatus:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        _result1 = getStatus(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_readText:{
                        data.enforceInterface(descriptor);
                        String _arg0 = data.readString();
                        byte[] _arg16 = data.createByteArray();
                        if (0 != data.readInt()) {
                            sessionInfoIpc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }
                        // The text result is written as a char array, matching createCharArray in
                        // the proxy's readText.
                        char[] result = readText(_arg0, _arg16, sessionInfoIpc);
                        reply.writeNoException();
                        reply.writeCharArray(result);
                        if (sessionInfoIpc != null) {
                            reply.writeInt(1);
                            sessionInfoIpc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_initSession:{
                        data.enforceInterface(descriptor);
                        char[] _arg017 = data.createCharArray();
                        // _arg2 is reused here and in stopSession; it holds only the current
                        // call's param array.
                        _arg2 = data.createByteArray();
                        _result1 = initSession(_arg017, _arg2);
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_synthesize:{
                        data.enforceInterface(descriptor);
                        char[] _arg018 = data.createCharArray();
                        if (0 != data.readInt()) {
                            sessionInfoIpc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }

                        // synthesize has no input array besides the id; the reply still carries
                        // the session-info block after the bytes.
                        byte[] result = synthesize(_arg018, sessionInfoIpc);
                        reply.writeNoException();
                        reply.writeByteArray(result);
                        if (sessionInfoIpc != null) {
                            reply.writeInt(1);
                            sessionInfoIpc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_finishAudio:{
                        data.enforceInterface(descriptor);
                        char[] _arg019 = data.createCharArray();
                        byte[] _arg17 = data.createByteArray();
                        if (0 != data.readInt()) {
                           // finishAudio uses its own holder, but it follows the same marker rules
                           // as the cases above.
                           mscSessionInfoIpc2=  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }
                        int result1 = finishAudio(_arg019, _arg17, mscSessionInfoIpc2);
                        reply.writeNoException();
                        reply.writeInt(result1);
                        if (mscSessionInfoIpc2 != null) {
                            reply.writeInt(1);
                            mscSessionInfoIpc2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_stopSession:{
                        data.enforceInterface(descriptor);
                        char[] _arg020 = data.createCharArray();
                        _arg2 = data.createByteArray();
                        _result1 = stopSession(_arg020, _arg2);
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_recognize:{
                        data.enforceInterface(descriptor);
                        // The id is read with readString because the proxy's recognize writes a
                        // String, not a char array.
                        String _arg021 = data.readString();
                        byte[] _arg18 = data.createByteArray();
                        byte[] _arg26 = data.createByteArray();
                        if (0 != data.readInt()) {
                           mscSessionInfoIpc3 =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }
                        char[] result = recognize(_arg021, _arg18, _arg26, mscSessionInfoIpc3);
                        reply.writeNoException();
                        reply.writeCharArray(result);
                        if (mscSessionInfoIpc3 != null) {
                            reply.writeInt(1);
                            mscSessionInfoIpc3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_writeAudio:{
                        data.enforceInterface(descriptor);
                        char[] _arg022 = data.createCharArray();
                        byte[] _arg19 = data.createByteArray();
                        if (0 != data.readInt()) {
                            info =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }
                        // The reply carries the int result first, then the marker and info, as the
                        // proxy's writeAudio expects.
                        int result = writeAudio(_arg022, _arg19, info);
                        reply.writeNoException();
                        reply.writeInt(result);
                        if (info != null) {
                            reply.writeInt(1);
                            info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_appendData:{
                        data.enforceInterface(descriptor);
                        // The three arrays are read inline in left-to-right argument order, which
                        // matches the char[], byte[], byte[] order that the proxy writes.
                        _result1 = appendData(data.createCharArray(),data.createByteArray(),data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_processChunk:{
                        data.enforceInterface(descriptor);
                        char[] _arg023 = data.createCharArray();
                        byte[] _arg110 = data.createByteArray();
                        // offset is read before data_len, the same order the proxy writes them
                        // after the buffer.
                        int _arg27 = data.readInt();
                        int _arg32 = data.readInt();
                        if (0 != data.readInt()) {
                            msc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }
                        int result = processChunk(_arg023, _arg110, _arg27, _arg32, msc);
                        reply.writeNoException();
                        reply.writeInt(result);
                        if (msc != null) {
                            reply.writeInt(1);
                            msc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_encodeText:{
                        data.enforceInterface(descriptor);
                        char[] _arg024 = data.createCharArray();
                        if (0 != data.readInt()) {
                            msc =  MSCSessionInfoIpc.CREATOR.createFromParcel(data);
                        }

                        // encodeText returns a byte array and may update the session info, which
                        // is sent back after the 1 marker.
                        byte[] result = encodeText(_arg024, msc);
                        reply.writeNoException();
                        reply.writeByteArray(result);
                        if (msc != null) {
                            reply.writeInt(1);
                            msc.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_queryResult:{
                        data.enforceInterface(descriptor);
                        char[] _arg025 = data.createCharArray();
                        byte[] _arg111 = data.createByteArray();
                        // queryResult carries no session info, so the reply is just the header and
                        // an int.
                        _result1 = queryResult(_arg025, _arg111);
                        reply.writeNoException();
                        reply.writeInt(_result1);
                        return true;
                    }
                    case TRANSACTION_openChannel:{
                        data.enforceInterface(descriptor);
                        String _arg026 = data.readString();
                        String _arg112 = data.readString();
                        String _arg28 = data.readString();
                        // The listener arrives as a raw binder and is wrapped through
                        // AiuiListenerIpc.Stub.asInterface before it is passed to the
                        // implementation.
                        AiuiListenerIpc _arg33 = AiuiListenerIpc.Stub.asInterface(data.readStrongBinder());
                        AiuiAgentIpc result = openChannel(_arg026, _arg112, _arg28, _arg33);
                        reply.writeNoException();
                        IBinder iBinder = null;
                        // A null agent is sent as a null binder; otherwise its Binder is sent so
                        // the caller can reach the agent directly.
                        if (result != null) {
                            iBinder = result.asBinder();
                        }
                        reply.writeStrongBinder(iBinder);
                        return true;
                    }
                }
                // Codes not in the table fall through to Binder's default handling, which returns
                // false for codes it does not know; the proxy then sees transact return false.
                return super.onTransact(code,data,reply,flags);
            }
            // Answers the descriptor query by writing the interface name and reporting the call as
            // handled.
            reply.writeString(DESCRIPTOR);
            return true;
        }
        public static class Proxy2 implements AppidServiceIpc{
            /**
             * Binder of the remote service, set by the constructor; asBinder returns it, so
             * passing this proxy to another process passes the underlying binder.
             */
            public IBinder mRemote;
            /**
             * Static fallback shared by all proxies: it is called only when transact returns false
             * and this field is non-null. It starts as null.
             */
            public static AppidServiceIpc sDefaultImpl;
            public Proxy2(IBinder remote){
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            @Override
            public int initSession(char[] session_id, byte[] param) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeCharArray(session_id);
                    _data.writeByteArray(param);
                    // transact blocks until the service has replied. A false result means the code
                    // was not handled; the call is then repeated on the default implementation if
                    // one is set, otherwise the reply is read as usual.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_initSession, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().initSession(session_id, param);
                    }
                    // readException rethrows an exception the service recorded; otherwise it moves
                    // past the no-exception header so that readInt reads the status.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            };
            @Override
            public int appendData(char[] voice_id, byte[] audio_data, byte[] param) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeCharArray(voice_id);
                    _data.writeByteArray(audio_data);
                    _data.writeByteArray(param);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_appendData, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().appendData(voice_id, audio_data, param);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            };
            @Override
            public boolean isAuthorized(String appId) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isAuthorized, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().isAuthorized(appId);
                    }
                    _reply.readException();
                    // Any non-zero value counts as true, matching the 1 or 0 that onTransact
                    // writes.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public int saveLicense(String appId, byte[] ssid, byte[] license) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int mResult;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeByteArray(ssid);
                    _data.writeByteArray(license);
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_saveLicense,_data,_reply,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return  AppidServiceIpc.Stub.getDefaultImpl().saveLicense(appId,ssid,license);
                    }
                    _reply.readException();
                    mResult = _reply.readInt();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return mResult;
            };
            @Override
            public int getStatus(String appId) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().getStatus(appId);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public int setDebugMode(String appId,boolean debug) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    // The boolean is encoded as 1 or 0 because the payload carries it as an int.
                    _data.writeInt(debug?1:0);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setDebugMode, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().setDebugMode(appId,debug);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public int queryResult(char[] session_id, byte[] param) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeCharArray(session_id);
                    _data.writeByteArray(param);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryResult, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().queryResult(session_id, param);
                    }
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            };
            @Override
            public int stopSession(char[] session_id, byte[] param) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeCharArray(session_id);
                    _data.writeByteArray(param);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopSession, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().stopSession(session_id, param);
                    }
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            };


            @Override
            public int verifySignature(String appId, byte[] sign, byte[] content, byte[] keyPath) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel2 = Parcel.obtain();
                int _result;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(appId);
                    mParcel.writeByteArray(sign);
                    mParcel.writeByteArray(content);
                    mParcel.writeByteArray(keyPath);
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_verifySignature,mParcel,mParcel2,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().verifySignature(appId,sign,content,keyPath);
                    }
                    mParcel2.readException();
                    _result = mParcel2.readInt();
                }finally {
                    mParcel2.recycle();
                    mParcel.recycle();
                }
                return _result;
            };
            @Override
            public byte[] synthesize(char[] session_id, MSCSessionInfoIpc info) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeCharArray(session_id);

                    if(info!=null){
                        _data.writeInt(1);
                        // Flags 0 marks this as an argument write, as opposed to the return-value
                        // flag that the service uses on the way back.
                        info.writeToParcel(_data,0);
                    }else{
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_synthesize, _data, _reply, 0);
                    if (!_status && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().synthesize(session_id, info);
                    }
                    _reply.readException();
                    _result = _reply.createByteArray();
                    // The service writes 1 here only when it received a non-null info, and that
                    // happens only when info was non-null here, so readFromParcel never runs on a
                    // null reference.
                    if(0!=_reply.readInt()){
                        info.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            };
            @Override
            public int submitTask(String appId, byte[] taskParams, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                int mResult;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(appId);
                    mParcel.writeByteArray(taskParams);
                    if(info!=null){
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel,0);
                    }else{
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_submitTask,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().submitTask(appId,taskParams,info);
                    }
                    mParcel1.readException();
                    mResult = mParcel1.readInt();
                    if (0 != mParcel1.readInt()) {
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mResult;
            };
            @Override
            public byte[] sendRequest(String appId, byte[] type, byte[] reqParmas, int dataLen, byte[] data, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                byte[] _result;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(appId);
                    mParcel.writeByteArray(type);
                    mParcel.writeByteArray(reqParmas);
                    mParcel.writeInt(dataLen);
                    mParcel.writeByteArray(data);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_sendRequest,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().sendRequest(appId,type,reqParmas,dataLen,data,info);
                    }
                    mParcel1.readException();
                    _result = mParcel1.createByteArray();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }

                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return  _result;
            };
            @Override
            public byte[] getResult(String appId, byte[] resultType, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                byte[] mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(appId);
                    mParcel.writeByteArray(resultType);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_getResult, mParcel, mParcel1, 0);
                    if (!mStatus && AppidServiceIpc.Stub.getDefaultImpl() != null) {
                        return AppidServiceIpc.Stub.getDefaultImpl().getResult(appId, resultType, info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.createByteArray();
                   if(0!=mParcel1.readInt()){
                       info.readFromParcel(mParcel1);
                   }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mValue;
            };
            @Override
            public char[] readText( String textId, byte[] param, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                char[] mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(textId);
                    mParcel.writeByteArray(param);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_readText,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().readText(textId,param,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.createCharArray();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mValue;
            };
            @Override
            public int finishAudio(char[] voice_id, byte[] audio_data, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                int mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeCharArray(voice_id);
                    mParcel.writeByteArray(audio_data);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_finishAudio,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().finishAudio(voice_id,audio_data,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.readInt();
                    if (0 != mParcel1.readInt()) {
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel.recycle();
                    mParcel1.recycle();
                }
                return mValue;
            };
            @Override
            public char[] recognize(String voice_id, byte[] audio_data, byte[] params, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                char[] mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(voice_id);
                    mParcel.writeByteArray(audio_data);
                    mParcel.writeByteArray(params);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_recognize,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().recognize(voice_id,audio_data,params,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.createCharArray();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mValue;
            };
            @Override
            public int writeAudio(char[] voice_id, byte[] audio_data, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                int mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeCharArray(voice_id);
                    mParcel.writeByteArray(audio_data);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_writeAudio,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().writeAudio(voice_id,audio_data,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.readInt();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mValue;
            };
            @Override
            public int processChunk(char[] text_id, byte[] data_buffer, int offset, int data_len, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                int mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeCharArray(text_id);
                    mParcel.writeByteArray(data_buffer);
                    mParcel.writeInt(offset);
                    mParcel.writeInt(data_len);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_processChunk,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return  AppidServiceIpc.Stub.getDefaultImpl().processChunk(text_id,data_buffer,offset,data_len,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.readInt();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mValue;
            };
            @Override
            public byte[] fetchConfig(String text_id, byte[] box_type, byte[] param, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                byte[] mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(text_id);
                    mParcel.writeByteArray(box_type);
                    mParcel.writeByteArray(param);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_fetchConfig,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return  AppidServiceIpc.Stub.getDefaultImpl().fetchConfig(text_id,box_type,param,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.createByteArray();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return  mValue;
            };
            @Override
            public byte[] encodeText(char[] voice_id, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                byte[] mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeCharArray(voice_id);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_encodeText,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().encodeText(voice_id,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.createByteArray();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mValue;
            };
            @Override
            public byte[] getToken(String url, byte[] param, MSCSessionInfoIpc info) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                byte[] mValue;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(url);
                    mParcel.writeByteArray(param);
                    if (info != null) {
                        mParcel.writeInt(1);
                        info.writeToParcel(mParcel, 0);
                    } else {
                        mParcel.writeInt(0);
                    }
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_getToken,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().getToken(url,param,info);
                    }
                    mParcel1.readException();
                    mValue = mParcel1.createByteArray();
                    if(0!=mParcel1.readInt()){
                        info.readFromParcel(mParcel1);
                    }
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return mValue;
            };
            @Override
            public AiuiAgentIpc openChannel(String aiparam, String private_cdata, String params, AiuiListenerIpc listener) throws RemoteException{
                Parcel mParcel = Parcel.obtain();
                Parcel mParcel1 = Parcel.obtain();
                AiuiAgentIpc _result;
                try{
                    mParcel.writeInterfaceToken(DESCRIPTOR);
                    mParcel.writeString(aiparam);
                    mParcel.writeString(private_cdata);
                    mParcel.writeString(params);
                    // A null listener is sent as a null binder; otherwise its binder is sent, so
                    // the service can call back into this process.
                    mParcel.writeStrongBinder(listener != null? listener.asBinder() : null);
                    boolean mStatus = mRemote.transact(Stub.TRANSACTION_openChannel,mParcel,mParcel1,0);
                    if(!mStatus&&AppidServiceIpc.Stub.getDefaultImpl()!=null){
                        return AppidServiceIpc.Stub.getDefaultImpl().openChannel(aiparam,private_cdata,params,listener);
                    }
                    mParcel1.readException();
                    // The returned binder is wrapped through
                    // AiuiAgentIpc.AiuiAgentIpcStub.asInterface, and a null binder from the
                    // service stands for a null agent.
                    _result = AiuiAgentIpc.AiuiAgentIpcStub.asInterface(mParcel1.readStrongBinder());
                }finally {
                    mParcel1.recycle();
                    mParcel.recycle();
                }
                return _result;
            };
        }
    }
}
