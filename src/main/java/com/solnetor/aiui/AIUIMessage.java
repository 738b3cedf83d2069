/*
 * Holds one message, the value AIUIAgent.sendMessage accepts, as public fields: a type code, two
 * integer arguments, a params string and raw bytes.
 */
package com.solnetor.aiui;

public class AIUIMessage implements Cloneable{

    public int msgType;
    public int arg1;
    public int arg2;
    public String params;
    public byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.params = params;
        this.data = data;
    }

    /**
     * Copies the byte array, so the clone's buffer is independent of the original; a null data
     * field causes a NullPointerException here.
     */
    public Object clone() throws CloneNotSupportedException {
        AIUIMessage message = (AIUIMessage) super.clone();
        message.data = (byte[]) this.data.clone();
        return message;
    }

    public AIUIMessage() {
    }
}
