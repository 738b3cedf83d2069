/*
 * Stand-in for the maker's helper that hands the stock process-observer route its activity
 * manager: the framework's IActivityManager service.
 */
package app.observer;

import android.app.ActivityManager;

public final class ProcessObserverFactory {
    private ProcessObserverFactory() {
    }

    public static Object createObserver() {
        return ActivityManager.getService();
    }
}
