/*
 * Checked exception that carries a numeric error code and a description. The Throwable constructor
 * wraps any cause as code 20999 with the cause's text. Nothing is passed to Exception, so
 * getMessage and getCause stay null.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class SpeechException2 extends Exception {

    /**
     * FileRecorder uses code 0 to signal end of data rather than a failure.
     */
    public int errorCode;

    public String description;

    public SpeechException2(int errCode) {
        this.description = "";
        this.errorCode = errCode;
    }

    public SpeechException2(int errCode, String desc) {
        this.errorCode = errCode;
        this.description = desc;
    }
    
    public SpeechException2(Throwable e) {
    	this.description = "";
        this.errorCode = 20999;
        this.description = e.toString();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return "SpeechException {" +
                "mErrorCode = " + this.errorCode +
                ", mDescription = " + this.description +
                "}";
    }

}
