/*
 * Reads, writes and invokes members by name through Java reflection, private ones included, by
 * making the looked-up Field or Method accessible. Lookup uses getDeclaredField and
 * getDeclaredMethod, so only members declared directly on the given class are found, not inherited
 * ones. Each failure is logged as a warning with its stack trace and swallowed, so callers get
 * null, or nothing is set, instead of an exception.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {

    private static final String LOG_TAG = ReflectionUtil.class.getName();

    /**
     * Pass null as obj to read a static field; a primitive value comes back boxed.
     */
    public static Object getFieldValue(Class<?> klass, String fieldName, Object obj) {
        Object value = null;
        try {
            Field field = klass.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(obj);
        } catch (Exception e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
        }
        return value;
    }

    /**
     * types must match the declared parameter types exactly; a null result can mean failure, a
     * null return or a void method.
     */
    public static Object invokeMethod(Class<?> klass, String methodName, Class<?>[] types, Object instance, Object... args) {
        Object value = null;
        try {
            Method method = klass.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            value = method.invoke(instance, args);
        } catch (Exception e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
        }
        return value;
    }

    /**
     * Pass null as obj for a static field; a primitive field needs a matching boxed value.
     */
    public static void setFieldValue(Class<?> klass, String fieldName, Object obj, Object value) {
        try {
            Field field = klass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
        }
    }
}
