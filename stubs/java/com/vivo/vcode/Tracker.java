/*
 * Stand-in for the maker's data-report SDK (vcode) tracker, which uploads events to the maker's
 * servers. Here nothing leaves the machine: each event it is given is recorded in the log under the
 * tag "VCodeTracker" (event id, parameters or file name, and the app's device id when
 * TrackerConfig.init has been called).
 */
package com.vivo.vcode;

import android.util.Log;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.TraceEvent;

public final class Tracker {
    private static final String TAG = "VCodeTracker";

    private Tracker() {
    }

    private static String deviceId() {
        return TrackerConfig.identifier == null ? "none" : String.valueOf(TrackerConfig.identifier.getDid());
    }

    public static void onDataEvent(DataEvent event) {
        Log.i(TAG, "data " + event.getEventId() + " file=" + event.getFileName() + " bytes="
                + (event.getData() == null ? 0 : event.getData().length) + " did=" + deviceId());
    }

    public static void onTraceEvent(TraceEvent event) {
        Log.i(TAG, "trace " + event.getEventId() + " " + event.getParams() + " did=" + deviceId());
    }
}
