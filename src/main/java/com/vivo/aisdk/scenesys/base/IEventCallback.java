/*
 * A single method receives every event; eventId tells them apart, and the event's data arrives as
 * a JSON string.
 */
package com.vivo.aisdk.scenesys.base;

/**
 * Receives the events registered with the scene service.
 */
public interface IEventCallback {
    void onEvent(int eventId, String eventJson);
}
