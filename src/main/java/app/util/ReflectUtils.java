/*
 * Reflection helpers that read and write fields and find and invoke methods by name, walking up
 * the superclass chain to reach private and inherited members. Lookup and access failures print a
 * stack trace or are swallowed, and null is returned instead of an exception, so a null result
 * cannot be told apart from a real null value. Method matching looks at the name, the argument
 * count and an isInstance check on non-null, non-primitive arguments, rather than at exact
 * parameter types.
 */
package app.util;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * The class comes from className when it is non-empty, otherwise from the instance.
     * getFieldValue always passes a null className, so it reads from the instance's runtime class.
     */
    private static Object getFieldValueInternal(String className, Object instance, String fieldName) {
        Class<?> clazz = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (instance != null) {
            clazz = instance.getClass();
        }
        if (clazz == null) {
            return null;
        }
        try {
            // findField searches declared fields up the hierarchy, so private fields of
            // superclasses are also found.
            Field field = findField(clazz, fieldName);
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            // Reading an instance field with a null instance throws a NullPointerException, which
            // is caught below, and null is returned.
            return field.get(instance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            // Recursion stops at Object, so a name found nowhere in the chain yields null.
            if (clazz.equals(Object.class)) {
                e.printStackTrace();
                return null;
            }
            field = findField(clazz.getSuperclass(), fieldName);
        }
        return field;
    }

    private static Object invokeMethodInternal(String className, Object instance, String methodName, Object... args) {
        Class<?> clazz = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (instance != null) {
            clazz = instance.getClass();
        }
        if (clazz == null) {
            return null;
        }

        try {
            Method method = null;
            if (methodName != null) {
                // Public methods, including inherited ones, are tried first; then declared methods
                // of any access up the hierarchy.
                method = findPublicMethod(clazz, methodName, args);
            }

            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            // With a null instance the method is never invoked, even a static one, and null is
            // returned.
            if (instance != null) {
                // An exception thrown by the target arrives wrapped in InvocationTargetException
                // and is only printed; the caller sees null.
                return method.invoke(instance, args);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Method findMethodInHierarchy(Class<?> clazz, String methodName, Object... args) {
        Method method = null;
        // The first match wins, and getDeclaredMethods returns methods in no fixed order, so when
        // two overloads both match, which one is picked is not predictable.
        Method methods[] = clazz.getDeclaredMethods();
        for (Method m : methods) {
            if (matchesMethod(m, methodName, args)) {
                method = m;
                break;
            }

        }
        if (method == null) {
            if (clazz.equals(Object.class)) {
                return null;
            }
            method = findMethodInHierarchy(clazz.getSuperclass(), methodName, args);
        }
        return method;
    }

    private static Method findPublicMethod(Class<?> clazz, String methodName, Object... args) {
        Method method = null;
        // getMethods covers public methods, inherited ones included; non-public ones are reached
        // through the hierarchy fallback.
        Method methods[] = clazz.getMethods();
        for (Method m : methods) {
            if (matchesMethod(m, methodName, args)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            method = findMethodInHierarchy(clazz, methodName, args);
        }
        return method;
    }

    public static Class forName(String className) {
        Class clazz = null;
        try {
            // A missing class yields null instead of an exception.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {

        }
        return clazz;
    }

    public static Object getFieldValue(Object obj, String fieldName) {
        return getFieldValueInternal(null, obj, fieldName);
    }

    public static Method getDeclaredMethod(Object instance, String methodName, Class<?>... classes) {
        Class<?> clazz = instance.getClass();
        // Requires exact parameter types, unlike invokeMethod's loose matching. Object's own
        // methods are never checked, and each level that lacks the method prints a stack trace.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(methodName, classes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    public static Object newInstance2(Class<?> clazz, Class<?>[] cls, Object... args) {
        if (clazz == null) {
            return null;
        }
        try {
            // The constructor taking cls is used only when args is non-empty and its first element
            // is non-null. Otherwise the no-arg constructor runs, so args {null, "x"} silently
            // calls clazz.newInstance().
            if (args != null && args.length > 0 && args[0] != null) {
                Constructor constructor = clazz.getConstructor(cls);
                return constructor.newInstance(args);
            } else {
                return clazz.newInstance();
            }
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Method getMethod(Class clazz, String name, Class[] paramTypes) {
        try {
            // Public methods, inherited ones included, are tried first; the fallback looks only at
            // this class's own declared methods, not its superclasses.
            return clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            try {
                return clazz.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e1) {
                return null;
            }
        }
    }

    public static Object invokeMethod(Object instance, String methodName, Object... args) {
        return invokeMethodInternal(null, instance, methodName, args);
    }

    public static Object invokeMethodDirect(Object instance, Method method, Object... args) {
        try {
            // setAccessible allows private methods. Every reflection failure, including an
            // exception thrown by the target, ends in a null return.
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (IllegalAccessException e) {

        } catch (IllegalArgumentException e) {

        } catch (InvocationTargetException e) {

        }
        return null;
    }

    private static boolean matchesMethod(Method member, String methodName, Object... args) {
        // Names must match exactly, and overloads are told apart only by the checks that follow.
        if (!methodName.equals(member.getName())) {
            return false;
        }
        Class<?>[] parameterTypes = member.getParameterTypes();
        // A null or empty args array matches only methods with no parameters.
        if (args == null || args.length == 0) {
            if (parameterTypes == null || parameterTypes.length == 0) {
                return true;
            }
            return false;
        }
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            Class<?> parameterType = parameterTypes[i];
            if (obj == null) {
                continue;
            }
            // Primitive parameters accept any non-null argument without a check. For example, args
            // ("a", 5) matches both (String, int) and (String, boolean); the wrong one fails later
            // at invoke and is swallowed there.
            if (parameterType.isPrimitive()) {
                continue;
            }
            if (!parameterType.isInstance(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * populate the specified field of the specified object with <code>value</code>
     *
     * @param instance
     * @param fieldName
     * @param value
     * @return the old value of this field
     */
    public static Object setFieldValue(Object instance, String fieldName, Object value) {
        try {
            // findField walks up the hierarchy, so inherited private fields can be set as well.
            Field field = findField(instance.getClass(), fieldName);
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            // The previous value is read before the set so it can be returned. A null return
            // covers an old null value, a missing field and a failed access alike.
            Object temp = field.get(instance);
            field.set(instance, value);
            return temp;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
