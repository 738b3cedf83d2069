/*
 * Stand-in for the per-tag log switch of the maker's vcode tracker SDK (app.config.LogSwitchConfig,
 * not shipped with the app). A tag is on when the platform allows debug logs for it.
 */
package app.config;

import android.util.Log;

public final class LogSwitchConfig {
    private static final LogSwitchConfig INSTANCE = new LogSwitchConfig();

    private LogSwitchConfig() {
    }

    public static LogSwitchConfig getInstance() {
        return INSTANCE;
    }

    public boolean isTagEnabled(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }
}
