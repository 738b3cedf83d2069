/*
 * Stand-in for MSC, the Java binding of the cloud speech (MSC) client library, which can't be had
 * (nor its server). Replaces com.solnetor.msc.MSC with the calls the SDK makes. The library is
 * reported as not loaded; a login is always refused, and every session call fails with the
 * client's "no network" code (10114), which it also stores in the given MSCSessionInfo.
 */
package com.solnetor.msc;

public final class MSC {
    /** The client's error code for a request that can't reach the server. */
    public static final int NO_NETWORK = 10114;

    private MSC() {
    }

    public static boolean isJniLoaded() {
        return false;
    }

    private static int fail(MSCSessionInfo info) {
        if (info != null) {
            info.errorcode = NO_NETWORK;
        }
        return NO_NETWORK;
    }

    public static int DebugLog(boolean on) {
        return 0;
    }

    public static int QMSPLogin(byte[] password, byte[] userId, byte[] errorPoint) {
        return NO_NETWORK;
    }

    public static int QMSPLogOut() {
        return 0;
    }

    public static int QMSPSetParam(byte[] param, byte[] value) {
        return NO_NETWORK;
    }

    public static int QMSPGetParam(byte[] param, MSCSessionInfo info) {
        return fail(info);
    }

    public static byte[] QMSPGetVersion(byte[] param, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static byte[] QMSPDownloadData(byte[] param, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static byte[] QMSPUploadData(byte[] param, byte[] text, int length, byte[] userWords, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static byte[] QMSPSearch(byte[] param, byte[] condition, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static char[] QISRSessionBegin(byte[] params, byte[] errorPoint, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static int QISRSetParam(char[] sessionId, byte[] name, byte[] value) {
        return NO_NETWORK;
    }

    public static int QISRGetParam(char[] sessionId, byte[] name, MSCSessionInfo info) {
        return fail(info);
    }

    public static int QISRAudioWrite(char[] sessionId, byte[] audio, int length, int status, MSCSessionInfo info) {
        return fail(info);
    }

    public static byte[] QISRGetResult(char[] sessionId, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static int QISRSessionEnd(char[] sessionId, byte[] hints) {
        return 0;
    }

    public static char[] QTTSSessionBegin(byte[] params, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static int QTTSTextPut(char[] sessionId, byte[] text) {
        return NO_NETWORK;
    }

    public static byte[] QTTSAudioGet(char[] sessionId, MSCSessionInfo info) {
        fail(info);
        return null;
    }

    public static int QTTSGetParam(char[] sessionId, byte[] name, MSCSessionInfo info) {
        return fail(info);
    }

    public static int QTTSSessionEnd(char[] sessionId, byte[] hints) {
        return 0;
    }
}
