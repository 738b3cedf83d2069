/*
 * Checked exception that carries an integer error code and a text description, exposed through
 * getters and public fields and printed together by toString.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * AIUI错误类<br>
 * 该错误中能够获得错误码以及对应的错误描述。
 */
public class AiuiException extends Exception {

    public int errorCode;
    public String description;


    public AiuiException(int errCode, String desc) {
        errorCode = errCode;
        description = desc;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AIUIError {mErrorCode = " + errorCode + ", mDescription = " + description + "}";
    }

}
