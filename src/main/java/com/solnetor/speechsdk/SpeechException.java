/*
 * Keeps the code beside the message; getErrorDescription returns the same text as getMessage,
 * since both come from description.
 */
package com.solnetor.speechsdk;

/**
 * Public SDK error: a numeric error code (see SpeechErrorCode) and a text description.
 */
public class SpeechException extends Exception {
    private final int mErrorCode;
    private final String mDescription;

    public SpeechException(int errorCode) {
        // The one-argument form gives an empty description, not null.
        this(errorCode, "");
    }

    public SpeechException(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
        mDescription = description;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SpeechException {mErrorCode = " + mErrorCode + ", mDescription = " + mDescription + "}";
    }
}
