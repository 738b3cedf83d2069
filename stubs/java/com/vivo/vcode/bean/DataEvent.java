/*
 * Stand-in for the maker's data-report SDK (vcode) file event: an event id with a named payload.
 */
package com.vivo.vcode.bean;

public class DataEvent {
    private final String eventId;
    private final String fileName;
    private final byte[] data;

    public DataEvent(String eventId, String fileName, byte[] data) {
        this.eventId = eventId;
        this.fileName = fileName;
        this.data = data;
    }

    public String getEventId() {
        return eventId;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }
}
