/*
 * Reads Android system properties through reflection on android.os.SystemProperties, returning the
 * caller's default whenever the class, method or call fails. The class is resolved once at load,
 * and each getter looks its method up on every call.
 */
package app.util;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    /**
     * Null when the class cannot be found; every getter then hits an exception on getMethod and
     * falls back to its default.
     */
    private static final Class<?> systemPropertiesClass = loadSystemPropertiesClass();

    public static String getString(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Method method = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
            value = (String) method.invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
        }
        return value;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            // Boolean.TYPE and Integer.TYPE select the primitive-parameter overloads; the boxed
            // classes would not match.
            Method method = systemPropertiesClass.getMethod("getBoolean", new Class[]{String.class, Boolean.TYPE});
            value = (Boolean) method.invoke(null, new Object[]{key, Boolean.valueOf(defaultValue)});
        } catch (Exception e) {
        }
        return value;
    }

    public static int getInt(String key, int defaultValue) {
        int value = defaultValue;
        try {
            Method method = systemPropertiesClass.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
            value = (Integer) method.invoke(null, new Object[]{key, Integer.valueOf(defaultValue)});
        } catch (Exception e) {
        }
        return value;
    }

    private static Class<?> loadSystemPropertiesClass() {
        Class<?> systemPropertiesClass = null;

        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
        }

        return systemPropertiesClass;
    }
}
