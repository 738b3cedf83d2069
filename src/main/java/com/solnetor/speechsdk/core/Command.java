/*
 * Only holds values: the fields are final, and the meaning of arg1 and arg2 depends on type and is
 * read by whoever handles the command.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

/**
 * A command to the AIUI session: its type (start, stop, write, sync ...), two arguments and an
 * optional Bundle of extras ("params", "data" ...).
 */
public class Command {
    public final int type;
    public final int arg1;
    public final int arg2;
    public final Bundle extras;

    public Command(int type, int arg1, int arg2, Bundle extras) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.extras = extras;
    }
}
