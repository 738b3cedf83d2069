/*
 * An exception that carries a numeric error code and a text description, with toString showing
 * both.
 */
package com.solnetor.speechsdk.core;

public class SpeechException2 extends Exception {
    public String description;
    public int errorCode;

    public SpeechException2(int code)  {
        this.description = "";
        this.errorCode = code;
    }

    public SpeechException2(int code, String msg) {
        this.errorCode = code;
        this.description = msg;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return "SpeechException {mErrorCode = " + this.errorCode + ", mDescription = " + this.description + "}";
    }

    /**
     * Wraps any throwable under the fixed code 20999, using the cause's toString as the
     * description; a null cause throws NullPointerException.
     */
    public SpeechException2(Throwable cause) {
        this.description = "";
        this.errorCode = 20999;
        this.description = cause.toString();
    }
}
