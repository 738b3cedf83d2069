/*
 * Immutable: the three values are final, set once in the constructor and exposed only through
 * getters. dataJson is kept as given, with no parsing or check.
 */
package com.vivo.aisdk.scenesys.base;

/**
 * An event to register: its id, its data as JSON and whether the service should pull its data up
 * at once.
 */
public class Event {
    private final int eventId;
    private final String dataJson;
    private final boolean pullUp;

    public Event(int eventId, String dataJson, boolean pullUp) {
        this.eventId = eventId;
        this.dataJson = dataJson;
        this.pullUp = pullUp;
    }

    public int getEventId() {
        return eventId;
    }

    public String getDataJson() {
        return dataJson;
    }

    public boolean isPullUp() {
        return pullUp;
    }
}
