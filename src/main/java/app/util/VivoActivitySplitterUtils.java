/*
 * Bridges activity split-screen features through reflection and picks one of two platform paths by
 * Android version. Before Tiramisu, it loads a system splitter implementation class once at class
 * load and caches that class's methods on first use. From Tiramisu on, it calls the androidx
 * window-extensions SplitController singleton instead. The reflective calls catch their
 * exceptions, log them and fall back to false, null or no action.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoActivitySplitterUtils {
    /**
     * Reflected methods are looked up lazily and kept for reuse. splitterImplClass stays null on
     * Tiramisu or later, and callers treat null as the class being unavailable.
     */
    private static Method addCancelBreakFlagMethod = null;
    private static Method getOrCreateInstanceMethod = null;
    private static Method isBreakModeMethod = null;
    private static Class splitterImplClass = null;

    static {
        if (!BuildVersionUtils.isAndroidTiramisuOrLater()) {
            splitterImplClass = ReflectUtils.forName("android.app.VivoActivitySplitterImpl");
        }
    }

    /**
     * Does nothing on Tiramisu or later, or when the implementation class is missing. Otherwise it
     * passes the intent to the static addCancelBreakFlag method, which is resolved once and
     * cached.
     */
    public static void addCancelBreakFlag(Intent intent) {
        if (BuildVersionUtils.isAndroidTiramisuOrLater()) {
            TormeVanLog.logDebug("VivoActivitySplitterUtils", "addCancelBreakFlagMethod: SplitController isSplitSupported");
            return;
        }
        Class cls = splitterImplClass;
        if (cls == null) {
            TormeVanLog.logWarn("VivoActivitySplitterUtils", "vivoActivitySplitterImplClazz is null");
            return;
        }
        try {
            if (addCancelBreakFlagMethod == null) {
                addCancelBreakFlagMethod = SystemReflectUtils.getAccessibleMethod(cls, "addCancelBreakFlag", Intent.class);
            }
            addCancelBreakFlagMethod.invoke(null, intent);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("VivoActivitySplitterUtils", "vivoActivitySplitterImplClazz exception", e);
        }
    }

    /**
     * Calls Activity.canBeBreak through reflection. Any exception, including the method being
     * absent, yields false.
     */
    public static boolean canBeBreak(Activity activity) {
        boolean z = false;
        try {
            Method declaredMethod = Class.forName("android.app.Activity").getDeclaredMethod("canBeBreak");
            declaredMethod.setAccessible(true);
            z = ((Boolean) declaredMethod.invoke(activity)).booleanValue();
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("VivoActivitySplitterUtils", "canBeBreak error", e);
        }
        return z;
    }

    /**
     * On Tiramisu or later, the activity itself is returned. Otherwise the static
     * getOrCreateInstance is invoked with the activity and Boolean.TRUE, and failures return null.
     */
    public static Object getOrCreateInstance(Activity activity) {
        if (BuildVersionUtils.isAndroidTiramisuOrLater()) {
            return activity;
        }
        Object obj = null;
        try {
            if (getOrCreateInstanceMethod == null) {
                getOrCreateInstanceMethod = SystemReflectUtils.getAccessibleMethod(splitterImplClass, "getOrCreateInstance", Activity.class, Boolean.TYPE);
            }
            obj = getOrCreateInstanceMethod.invoke(null, activity, Boolean.TRUE);
            return obj;
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("VivoActivitySplitterUtils", "getOrCreateInstance exception ", e);
            return obj;
        }
    }

    /**
     * Takes one of two routes. On Tiramisu or later, it asks the SplitController singleton whether
     * the activity is embedded. Earlier versions require canBeBreak to be true and then call
     * isBreakMode on the splitter instance for the activity, treating a null result as false. A
     * null activity or any caught failure gives false.
     */
    public static boolean isActivityInBreakMode(Activity activity) {
        boolean z = false;
        if (activity == null) {
            return false;
        }
        if (BuildVersionUtils.isAndroidTiramisuOrLater()) {
            try {
                Class<?> cls = Class.forName("androidx.window.extensions.embedding.SplitController");
                Method getInstanceMethod = cls.getDeclaredMethod("getInstance", new Class[0]);
                z = ((Boolean) cls.getDeclaredMethod("isActivityEmbedded", Activity.class).invoke(getInstanceMethod.invoke(null, new Object[0]), activity)).booleanValue();
            } catch (Exception e) {
                TormeVanLog.logError("VivoActivitySplitterUtils", "SplitController isActivityEmbedded exception!");
            }
        } else if (splitterImplClass == null) {
            TormeVanLog.logWarn("VivoActivitySplitterUtils", "vivoActivitySplitterImplClazz is null");
        } else {
            try {
                if (isBreakModeMethod == null) {
                    isBreakModeMethod = SystemReflectUtils.getAccessibleMethod(splitterImplClass, "isBreakMode", new Class[0]);
                }
                // canBeBreak is checked first, so no splitter instance is obtained for an activity
                // that cannot be split.
                if (canBeBreak(activity)) {
                    Object orCreateInstance = getOrCreateInstance(activity);
                    Object invoke = isBreakModeMethod.invoke(orCreateInstance, new Object[0]);
                    z = invoke != null ? ((Boolean) invoke).booleanValue() : false;
                }
            } catch (Exception e) {
                TormeVanLog.logError("VivoActivitySplitterUtils", "vivoActivitySplitterImplClazz exception");
            }
        }
        TormeVanLog.logDebug("VivoActivitySplitterUtils", "isBreakMode " + z);
        return z;
    }

    /**
     * Runs only on Tiramisu or later and enables multiple task fragment organizers on the
     * SplitController singleton. The finish log is written even when the call failed.
     */
    public static void allowMultipleTfOrganizers() {
        if (!BuildVersionUtils.isAndroidTiramisuOrLater()) {
            return;
        }
        try {
            Class<?> cls = Class.forName("androidx.window.extensions.embedding.SplitController");
            Object invoke = cls.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            cls.getDeclaredMethod("setAllowMultipleTfOrganizers", Boolean.TYPE).invoke(invoke, Boolean.TRUE);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            TormeVanLog.logErrorWithThrowable("VivoActivitySplitterUtils", "setAllowMultipleTfOrganizers exception", e);
        }
        TormeVanLog.logDebug("VivoActivitySplitterUtils", "setAllowMultipleTfOrganizers finish");
    }

    /**
     * Has no version check, so where SplitController is absent the ClassNotFoundException is
     * logged and nothing changes. The enter animation is set before the exit one, so if the exit
     * setter is missing, the enter value stays applied.
     */
    public static void setTaskFragmentCloseAnimation(int enterAnim, int exitAnim) {
        try {
            Class<?> cls = Class.forName("androidx.window.extensions.embedding.SplitController");
            Object invoke = cls.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            cls.getDeclaredMethod("setTaskFragmentCloseEnter", Integer.TYPE).invoke(invoke, Integer.valueOf(enterAnim));
            cls.getDeclaredMethod("setTaskFragmentCloseExit", Integer.TYPE).invoke(invoke, Integer.valueOf(exitAnim));
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            TormeVanLog.logErrorWithThrowable("VivoActivitySplitterUtils", "setTaskFragmentClose exception", e);
        }
        TormeVanLog.logDebug("VivoActivitySplitterUtils", "setTaskFragmentClose finish");
    }

    /**
     * Follows the same pattern as setTaskFragmentCloseAnimation, with the same ordering and
     * failure handling, for open transitions.
     */
    public static void setTaskFragmentOpenAnimation(int enterAnim, int exitAnim) {
        try {
            Class<?> cls = Class.forName("androidx.window.extensions.embedding.SplitController");
            Object invoke = cls.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            cls.getDeclaredMethod("setTaskFragmentOpenEnter", Integer.TYPE).invoke(invoke, Integer.valueOf(enterAnim));
            cls.getDeclaredMethod("setTaskFragmentOpenExit", Integer.TYPE).invoke(invoke, Integer.valueOf(exitAnim));
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            TormeVanLog.logErrorWithThrowable("VivoActivitySplitterUtils", "setTaskFragmentOpen exception", e);
        }
        TormeVanLog.logDebug("VivoActivitySplitterUtils", "setTaskFragmentOpen finish");
    }
}
