/*
 * Stand-in for the maker's theme-icon service (vendor framework). There is no system colour
 * wheel here: colour mode is off, the wheel is empty and the fillet level is the default 1.
 * Listeners are held so that a theme change could reach them.
 */
package com.vivo.framework.themeicon;

import java.util.ArrayList;
import java.util.List;

import vivo.app.themeicon.SystemColorWheelListener;
import vivo.app.themeicon.SystemFilletListener;

public class ThemeIconManager {
    private static final ThemeIconManager INSTANCE = new ThemeIconManager();
    private final List<SystemColorWheelListener> colorListeners = new ArrayList<>();
    private final List<SystemFilletListener> filletListeners = new ArrayList<>();

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnableSystemColorMode() {
        return false;
    }

    public int[] getSystemColorWheelIntArray() {
        return null;
    }

    public int getSystemFilletLevel() {
        return 1;
    }

    public synchronized void registerSystemColorWheelChangeListener(SystemColorWheelListener listener) {
        colorListeners.add(listener);
    }

    public synchronized void unregisterSystemColorWheelChangeListener(SystemColorWheelListener listener) {
        colorListeners.remove(listener);
    }

    public synchronized void registerSystemFilletChangeListener(SystemFilletListener listener) {
        filletListeners.add(listener);
    }

    public synchronized void unregisterSystemFilletChangeListener(SystemFilletListener listener) {
        filletListeners.remove(listener);
    }
}
