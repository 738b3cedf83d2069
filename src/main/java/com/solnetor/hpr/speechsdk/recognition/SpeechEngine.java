/*
 * Defines the contract for a speech engine session: readiness and state queries, string
 * parameters, starting a session from a ParamMap, feeding audio and registering a SynthListener.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface SpeechEngine
{
    public boolean isReady();

    public int getState();

    public int getErrorCode();

    public int getLastStatus();

    public String getSessionId();

    public int setParameter(String key, String value);

    public String getParameter(String key);

    public int startSession(ParamMap params);

    public int writeAudio(byte[] data, int length);

    public void setListener(SynthListener listener);
}
