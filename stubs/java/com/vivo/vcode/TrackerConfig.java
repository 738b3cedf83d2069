/*
 * Stand-in for the maker's data-report SDK (vcode) set-up call. It keeps the application and the
 * identifier source that Tracker stamps on each event.
 */
package com.vivo.vcode;

import android.app.Application;

import com.vivo.vcodeimpl.identifier.IIdentifier;

public final class TrackerConfig {
    static Application application;
    static IIdentifier identifier;

    private TrackerConfig() {
    }

    public static void init(Application app, boolean debug, IIdentifier ids) {
        application = app;
        identifier = ids;
    }
}
