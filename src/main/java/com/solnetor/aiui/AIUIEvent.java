/*
 * Holds one event as public mutable fields: a type code, two integer arguments, an info string and
 * a Bundle payload.
 */
package com.solnetor.aiui;

import android.os.Bundle;

public class AIUIEvent implements Cloneable{
    public int eventType;
    public int arg1;
    public int arg2;
    public String info;
    public Bundle data;

    public AIUIEvent(int eventType, int arg1, int arg2, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.info = info;
        this.data = data;
    }

    /**
     * Copies the Bundle too, so the clone does not share the mapping; a null data field causes a
     * NullPointerException here.
     */
    public Object clone() throws CloneNotSupportedException {
        AIUIEvent event = (AIUIEvent) super.clone();
        event.data = (Bundle) this.data.clone();
        return event;
    }

    public AIUIEvent() {
    }
}
