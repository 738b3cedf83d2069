/*
 * Sends a performance hint through a platform boost class reached only by reflection, choosing one
 * of two classes and call shapes with TormeVanUtils.isSolutionType1(). The class and its instance
 * are cached in static fields after the first success, so later calls only look up and invoke
 * perfHint. Every reflection failure is logged, and the call then does nothing more.
 */
package app.util;

import android.content.Context;

import com.vivo.tormevan.app.TormeVanApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PerfBoostUtil {
    /**
     * Shared by both branches: once set, it is reused whichever branch a later call takes.
     */
    private static Class perfClass = null;
    private static Constructor perfConstructor = null;
    /**
     * Stays null while the class or constructor is unavailable, so each call tries again to create
     * it.
     */
    private static Object perfHint = null;

    public static void perfHint() {
        Method perfMethod = null;
        // Passed as the third and fourth perfHint arguments in both branches.
        Integer duration = Integer.valueOf(1000);
        Integer defaultValue = Integer.valueOf(1);

        if (TormeVanUtils.isSolutionType1()) {
            if (perfClass == null) {
                try {
                    perfClass = Class.forName("com.vivo.framework.vperf.VivoPerfManager");
                } catch (Exception e) {
                    TormeVanLog.logError("TormeVan-", "BoostFramework Exception e = " + e);
                }
            }
            if (perfHint == null) {
                try {
                    if (perfClass != null) {
                        // In this branch the constructor takes the application context.
                        perfConstructor = perfClass.getDeclaredConstructor(new Class[]{Context.class});
                        if (perfConstructor != null) {
                            perfHint = perfConstructor.newInstance(new Object[]{TormeVanApp.getAppContext()});
                        }
                    }
                } catch (Exception e2) {
                    TormeVanLog.logError("TormeVan-", "getDeclaredConstructor Exception e = " + e2);
                }
            }
            if (perfHint != null && perfClass != null) {
                try {
                    // The method is looked up again on every call. Only the hint ID differs
                    // between branches; the empty string, duration and value are shared.
                    perfMethod = perfClass.getMethod("perfHint", new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE});
                    perfMethod.invoke(perfHint, new Object[]{10008, "", duration, defaultValue});
                } catch (Exception e3) {
                    TormeVanLog.logError("TormeVan-", "perfHint Exception e = " + e3);
                }
            }
        } else {
            if (perfClass == null) {
                try {
                    perfClass = Class.forName("android.util.BoostFramework");
                } catch (Exception e4) {
                    TormeVanLog.logError("TormeVan-", "BoostFramework Exception e = " + e4);
                }
            }
            if (perfHint == null) {
                try {
                    if (perfClass != null) {
                        // In this branch the class is built with its no-argument constructor.
                        perfConstructor = perfClass.getDeclaredConstructor(new Class[0]);
                        if (perfConstructor != null) {
                            perfHint = perfConstructor.newInstance(new Object[0]);
                        }
                    }
                } catch (Exception e5) {
                    TormeVanLog.logError("TormeVan-", "getDeclaredConstructor Exception e = " + e5);
                }
            }
            if (perfHint != null && perfClass != null) {
                try {
                    perfMethod = perfClass.getMethod("perfHint", new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE});
                    perfMethod.invoke(perfHint, new Object[]{4225, "", duration, defaultValue});
                } catch (Exception e6) {
                    TormeVanLog.logError("TormeVan-", "perfHint Exception e = " + e6);
                }
            }
        }
    }

}
