/*
 * Keeps what an agent needs as plain public fields. create stores the application context, so the
 * agent does not keep an activity alive. destroy drops the context and the callback so nothing
 * more reaches them, while params stay.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

/**
 * The process's AIUI agent as SpeechFactory hands it out: the application context, the agent
 * parameters and the callback that receives its messages, kept until destroy.
 */
public class SpeechAgent {
    public Context context;
    public String params;
    public Callback callback;

    public SpeechAgent(Context context, String params, Callback callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    public static SpeechAgent create(Context context, String params, Callback callback) {
        return new SpeechAgent(context.getApplicationContext(), params, callback);
    }

    public void destroy() {
        context = null;
        callback = null;
    }
}
