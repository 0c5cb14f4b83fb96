package com.le.lepay.libs.ui;

import java.lang.reflect.Field;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * Reads a field, private ones too, and leaves its accessibility as it found it.
     */
    public static Object getFieldValueSafely(Field field, Object owner) throws IllegalAccessException {
        boolean accessible = field.isAccessible();
        field.setAccessible(true);
        try {
            return field.get(owner);
        } finally {
            field.setAccessible(accessible);
        }
    }
}
