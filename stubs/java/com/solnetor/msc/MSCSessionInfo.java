/*
 * Stand-in for MSCSessionInfo of the cloud speech (MSC) client library, which can't be had: the
 * status holder its calls fill in (error code, endpoint, result and session status, result
 * bytes). Replaces com.solnetor.msc.MSCSessionInfo; written from the SDK's callers.
 */
package com.solnetor.msc;

public class MSCSessionInfo {
    public int errorcode;
    public int epstatues;
    public int rsltstatus;
    public int sesstatus;
    public int buflen;
    public byte[] buffer;

    public int getQisrErrCode() {
        return errorcode;
    }

    public int getQmspErrCode() {
        return errorcode;
    }

    public int getQttsErrCode() {
        return errorcode;
    }

    public int getQisrRsltStatus() {
        return rsltstatus;
    }

    public int getQisrRecogStatus() {
        return sesstatus;
    }

    public int getQttsSynthStatus() {
        return sesstatus;
    }

    public void setErrorCode(int errorCode) {
        errorcode = errorCode;
    }

    public void setQttsSynthStatus(int status) {
        sesstatus = status;
    }
}
