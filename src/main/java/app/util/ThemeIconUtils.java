/*
 * Passes system theme changes on to one app callback. A singleton registers a color-wheel listener
 * and a fillet listener with ThemeIconManager and forwards their events to the ArrayCallback given
 * to init. Events can arrive only after init, and release undoes the registration and drops the
 * callback. On systems without the theme listener classes, init logs and leaves the manager null,
 * so release skips unregistering.
 */
package app.util;

import com.vivo.framework.themeicon.ThemeIconManager;

import app.listener.ArrayCallback;
import vivo.app.themeicon.SystemColorWheelListener;
import vivo.app.themeicon.SystemFilletListener;

public class ThemeIconUtils {
    protected ThemeIconManager themeIconManager;
    public static ThemeIconUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Probes for the listener class; catching Throwable also covers linkage errors, not just
     * ClassNotFoundException.
     */
    public static boolean isSupportSystemWheel() {
        boolean isSupport = true;
        try {
            Class.forName("vivo.app.themeicon.SystemColorWheelListener");
        } catch (Throwable e) {
            isSupport = false;
            TormeVanLog.logDebug("ThemeIconUtils", "isSupportSystemWheel exception");
        }
        return isSupport;
    }

    public void init(ArrayCallback callback) {
        try {
            Class.forName("vivo.app.themeicon.SystemColorWheelListener");
            themeChangeListener = callback;
            themeIconManager = ThemeIconManager.getInstance();
            themeIconManager.registerSystemColorWheelChangeListener(colorWheelListener);
            themeIconManager.registerSystemFilletChangeListener(filletListener);
        } catch (Throwable e) {
            TormeVanLog.logErrorWithThrowable("ThemeIconUtils", "themeicon class exception", e);
            themeIconManager = null;
        }
    }

    public void release() {
        if ( themeIconManager != null) {
            themeIconManager.unregisterSystemColorWheelChangeListener(colorWheelListener);
            themeIconManager.unregisterSystemFilletChangeListener(filletListener);
        }
        themeChangeListener = null;
    }

    /**
     * Forwards the full colors array and only logs the mode. The log line calls themeIconManager,
     * which is set whenever this listener is registered.
     */
    private final SystemColorWheelListener colorWheelListener = new SystemColorWheelListener() {
        @Override
        public void onSystemColorWheelChanged(final int mode, final int[] colors) {
            TormeVanLog.logDebug("ThemeIconUtils", "onSystemColorWheelChanged mode:" + mode + ", isEnableSystemColorMode:" + themeIconManager.isEnableSystemColorMode());
            if (themeChangeListener != null) {
                themeChangeListener.onArray(colors);
            }
        }
    };

    /**
     * Only the level is passed on, via onValue; the fillet value is logged and dropped.
     */
    private final SystemFilletListener filletListener = new SystemFilletListener() {
        @Override
        public void onSystemFilletChanged(final int level, final int fillet) {
            TormeVanLog.logDebug("ThemeIconUtils", "onSystemFilletChanged level:" + level + ", fillet:" + fillet);
            if (themeChangeListener != null) {
                themeChangeListener.onValue(level);
            }
        }
    };

    private ArrayCallback themeChangeListener;

    /**
     * The holder class defers creation to the first getInstance call, and JVM class initialization
     * makes that happen once.
     */
    private static final class InstanceHolder {
        static final ThemeIconUtils INSTANCE = new ThemeIconUtils();
    }

    private ThemeIconUtils() {
    }
}
