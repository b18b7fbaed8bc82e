/*
 * Finds accessor methods by name for JsonSerializer and gives it logging entry points.
 */
package com.ralvivia.freja.mobile.core;

import java.lang.reflect.Method;

class ReflectionUtil {

    enum AccessorType {
        get("get"),
        set("set");

        private final String prefix;

        AccessorType(String prefix) {
            this.prefix = prefix;
        };

    }

    /**
     * The field name gets the prefix and an upper-cased first letter, e.g. serialNumber gives
     * getSerialNumber and x gives getX. A null or empty name gives an empty string.
     */
    static String accessorName(String fieldName, AccessorType accessType) {
        if (fieldName != null && !fieldName.isEmpty()) {
            String name = accessType.prefix + fieldName.substring(0, 1).toUpperCase();
            if (fieldName.length() == 1) {
                return name;
            }
            return name + fieldName.substring(1);
        } else {
            return "";
        }
    }

    /**
     * getDeclaredMethod searches only the given class, so an inherited getter is not found. A
     * missing method returns null, and a found one is made accessible so that private getters can
     * be invoked.
     */
    static Method findAccessor(Class<?> aClazz, String aName, AccessorType aAccessorType, Class<?>... parameterTypes) {
        try {
            final Method m = aClazz.getDeclaredMethod(accessorName(aName, aAccessorType), parameterTypes);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            logException("Exception thrown ", e);
            return null;
        }
    }

    static void logError(String aString) {
        logException(aString, null);
    }

    static void logDebug(String aString) {
    }

    static void logException(String aString, Exception e) {
    }

    static void logInfo(String aString) {
    }
}
