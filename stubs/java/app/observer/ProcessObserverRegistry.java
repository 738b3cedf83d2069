/*
 * Stand-in for the maker's process-observer registry (a framework extension of the maker's ROM
 * that reports process events of chosen packages to an IVivoProcessObserver). Here the registry
 * keeps each observer with its package filter, as the system service does; the stock
 * IProcessObserver route goes to the framework's IActivityManager.
 */
package app.observer;

import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProcessObserverRegistry {
    private static final Map<IVivoProcessObserver, List<String>> vivoObservers = new LinkedHashMap<>();

    private ProcessObserverRegistry() {
    }

    public static void registerVivoObserver(IVivoProcessObserver observer, String[] packages) {
        if (observer == null || packages == null) {
            throw new IllegalArgumentException("observer and packages are required");
        }
        synchronized (vivoObservers) {
            vivoObservers.put(observer, Arrays.asList(packages));
        }
    }

    public static void registerObserver(Object activityManager, IProcessObserver observer) throws RemoteException {
        if (!(activityManager instanceof IActivityManager)) {
            throw new IllegalArgumentException("no activity manager");
        }
        ((IActivityManager) activityManager).registerProcessObserver(observer);
    }
}
