package com.solnetor.hpr.msc;

/**
 * Stand-in for the session-status holder of the cloud speech service's native client library
 * (outside code that can't be had): the fields the service fills after each call, read by the
 * SDK's MSC accessors. Nothing fills it here, since no cloud session is ever opened.
 */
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

    public int getQisrRsltStatus() {
        return rsltstatus;
    }

    public int getQisrRecogStatus() {
        return sesstatus;
    }

    public int getQttsErrCode() {
        return errorcode;
    }

    public int getQttsSynthStatus() {
        return sesstatus;
    }

    public void setQttsSynthStatus(int status) {
        sesstatus = status;
    }

    public void setErrorCode(int code) {
        errorcode = code;
    }

    public int getQmspErrCode() {
        return errorcode;
    }
}
