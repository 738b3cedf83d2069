/*
 * Stand-in for the maker's data-report SDK (vcode) trace event: an event id with its parameters.
 */
package com.vivo.vcode.bean;

import java.util.Map;

public class TraceEvent {
    private final String eventId;
    private final Map<String, ?> params;

    public TraceEvent(String eventId, Map<String, ?> params) {
        this.eventId = eventId;
        this.params = params;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, ?> getParams() {
        return params;
    }
}
