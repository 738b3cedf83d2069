package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

import com.solnetor.msc.MSCSessionInfo;

/**
 * Stand-in for the in-process client of the cloud speech service (the SDK's binding of the
 * service's native client library), which can't be had: no service is reachable, so no session
 * opens and every call fails with 20001 (no network), reported in the session info where the
 * call has one.
 */
public class AgentImpl implements MscApi {
    private static final int NO_SERVICE = 20001;

    public AgentImpl(Context context) {
    }

    private static byte[] fail(MSCSessionInfo info) {
        if (info != null) {
            info.errorcode = NO_SERVICE;
        }
        return null;
    }

    @Override
    public ResultListener openSession(String id, String params, String subParams, ResultCallback cb) {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean hasSession(String id) {
        return false;
    }

    @Override
    public int writeAudioData(String id, byte[] data, byte[] params) {
        return NO_SERVICE;
    }

    @Override
    public int endSession(String id) {
        return NO_SERVICE;
    }

    @Override
    public byte[] getResultBytes(char[] params, MSCSessionInfo info) {
        return fail(info);
    }

    @Override
    public byte[] getParamBytes(String key, byte[] value, MSCSessionInfo info) {
        return fail(info);
    }

    @Override
    public int getSessionStatus(String key, byte[] value, MSCSessionInfo info) {
        fail(info);
        return NO_SERVICE;
    }

    @Override
    public byte[] getSessionBytes(String key, byte[] value, MSCSessionInfo info) {
        return fail(info);
    }

    @Override
    public int setSessionFlag(String key, boolean value) {
        return NO_SERVICE;
    }

    @Override
    public byte[] getSessionData(String key, byte[] value, byte[] metadata, MSCSessionInfo info) {
        return fail(info);
    }

    @Override
    public byte[] getByteResult(char[] params, MSCSessionInfo info) {
        return fail(info);
    }

    @Override
    public byte[] getBatchData(String key, byte[] value, byte[] srcData, int srcLen, byte[] metadata, MSCSessionInfo info) {
        return fail(info);
    }

    @Override
    public int getRangeResult(char[] key, byte[] value, int bufLen, int headBits, MSCSessionInfo info) {
        fail(info);
        return NO_SERVICE;
    }

    @Override
    public int writeBatch(String id, byte[] data, byte[] metadata, byte[] params) {
        return NO_SERVICE;
    }

    @Override
    public int getTextResult(char[] params, byte[] value, MSCSessionInfo info) {
        fail(info);
        return NO_SERVICE;
    }

    @Override
    public int getTextStatus(char[] params, byte[] metadata, MSCSessionInfo info) {
        fail(info);
        return NO_SERVICE;
    }

    @Override
    public char[] getCharResult(String key, byte[] value, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    @Override
    public char[] getCharSession(String key, byte[] value, byte[] metadata, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    @Override
    public int encodeText(char[] params, byte[] metadata) {
        return NO_SERVICE;
    }

    @Override
    public int encodeTextWithParams(char[] key, byte[] value, byte[] metadata) {
        return NO_SERVICE;
    }

    @Override
    public int decodeText(char[] params, byte[] metadata) {
        return NO_SERVICE;
    }

    @Override
    public int decodeTextWithParams(char[] key, byte[] value) {
        return NO_SERVICE;
    }
}
