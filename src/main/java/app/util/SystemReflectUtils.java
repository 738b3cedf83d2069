/*
 * Reads framework resource ids and system properties through reflection. getResourceId loads the
 * named class and reads a public int field, and each typed getter only fixes the internal R nested
 * class to search. Failures are logged and mapped to 0 for ids or to the given default for
 * properties.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemReflectUtils {

    public static int getResourceId(String className, String resourceName) {
        // 0 is returned on any failure; Android never assigns 0 as a valid resource id, so callers
        // can test for it.
        int resourceId = 0;
        try {
            Class<?> clazz = Class.forName(className);
            // An instance is built before the field is read, so a failure in construction also
            // lands in the catch and returns 0.
            Object obj = clazz.newInstance();
            Field field = clazz.getField(resourceName);
            resourceId = field.getInt(obj);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("ReflectionUnit", "getField Error : className = " + className + "; resName = " + resourceName, e);
        }
        return resourceId;
    }

    public static int getDimenId(String dimenName) {
        return getResourceId("com.android.internal.R$dimen", dimenName);
    }

    public static int getInternalId(String idName) {
        return getResourceId("com.android.internal.R$id", idName);
    }

    public static int getIntegerId(String integeName) {
        return getResourceId("com.android.internal.R$integer", integeName);
    }

    public static int getLayoutId(String layoutName) {
        return getResourceId("com.android.internal.R$layout", layoutName);
    }

    public static int getStyleId(String styleName) {
        return getResourceId("com.android.internal.R$style", styleName);
    }

    /**
     * Only methods declared directly on the class are found, inherited ones are not; a missing
     * method throws NoSuchMethodException to the caller.
     */
    public static Method getAccessibleMethod(Class<?> obj, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = obj.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    public static String getSystemProperty(String propertyName, String defaultValue) {
        String returnValue = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method methodGet = getAccessibleMethod(c, "get", String.class, String.class);
            // The receiver is null because SystemProperties.get is static. The default is passed
            // to the call itself and also survives as the result if reflection fails.
            returnValue = (String) methodGet.invoke(null, propertyName, defaultValue);
        } catch (Exception e) {
            TormeVanLog.logWarn("ReflectionUnit", "getSystemProperties exception, e = " + e);
        }
        return returnValue;
    }
}
