/*
 * Holds the application context and the EngineWorker for session subclasses; the constructor
 * stores the application context, not the context passed in.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

public abstract class BaseSession {

    public Context appContext;
    public EngineWorker engine;

    public BaseSession(Context context, EngineWorker engine) {
        this.appContext = context.getApplicationContext();
        this.engine = engine;
    }

    public Context getContext() {
        return appContext;
    }
    
    public EngineWorker getEngine() {
        return engine;
    }
}
