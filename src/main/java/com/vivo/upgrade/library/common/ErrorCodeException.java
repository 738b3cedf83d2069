/*
 * Unchecked exception carrying an integer error code and an optional detail message; the code is
 * set at construction and read through getErrorCode.
 */
package com.vivo.upgrade.library.common;

public class ErrorCodeException extends RuntimeException {
    private int mErrorCode;

    public ErrorCodeException(int errorCode) {
        mErrorCode = errorCode;
    }

    public ErrorCodeException(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
