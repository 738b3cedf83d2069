/*
 * The fields are final, though the Bundle they point to can still be changed by whoever holds it;
 * toString prints all four values for logs.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

/**
 * A message of the AIUI session to its caller: its type (result, error, state, event ...), two
 * arguments and an optional Bundle of extras.
 */
public class AiuiMessage {
    public final int type;
    public final int arg1;
    public final int arg2;
    public final Bundle bundle;

    public AiuiMessage(int type, int arg1, int arg2, Bundle bundle) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "AiuiMessage {type: " + type + ", arg1: " + arg1 + ", arg2: " + arg2 + ", bundle: " + bundle + "}";
    }
}
