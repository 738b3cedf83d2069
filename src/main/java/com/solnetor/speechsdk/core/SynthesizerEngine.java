/*
 * Adds nothing to SpeechModuleBase and only passes the context up, so all of its behaviour comes
 * from the base class.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

/**
 * The process's speech synthesizer module as SpeechFactory creates and destroys it; its sessions
 * run on the worker thread that SpeechModuleBase manages.
 */
public class SynthesizerEngine extends SpeechModuleBase {

    public SynthesizerEngine(Context context) {
        super(context);
    }
}
