/*
 * Flattens an object graph into an insertion-ordered map from dotted field paths to leaf values,
 * using reflection. deepToMap starts the walk. putValues gathers the non-static, non-synthetic
 * fields of each class up the superclass chain. It stores each leaf value (null, enum, String,
 * boxed primitive or bare Object) under its path and recurses into any other value with that path
 * as the prefix. An identity set holds the objects on the current path and is emptied on the way
 * back, so a cycle is cut but an object reached by two paths is flattened twice.
 */
package com.galdanex.fanli.weex.module.bugly.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtil {

    /**
     * Matched by exact runtime class, so Object.class only admits a bare new Object(), not its
     * subclasses.
     */
    private static final Set<Class<?>> VALUE_CLASSES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(Object.class, String.class, Boolean.class, Character.class, Byte.class,
                    Short.class, Integer.class, Long.class, Float.class, Double.class)));

    /**
     * For example, a holder with String name "a" and a field inner whose int x is 1 yields
     * {"name":"a","inner.x":1}, because Field.get boxes the int to Integer. Reflection access
     * failures come back as an unchecked IllegalArgumentException.
     */
    public static Map<String, Object> deepToMap(Object object) {
        Map<String, Object> values = new LinkedHashMap<>();
        try {
            putValues(object, values, null);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return values;
    }

    private static void putValues(Object object, Map<String, Object> values, String prefix)
            throws IllegalAccessException {
        putValues(object, values, prefix, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    private static void putValues(Object object, Map<String, Object> values, String prefix, Set<Object> visiting)
            throws IllegalAccessException {
        // add returns false when the object is already on the current path, so a back-reference
        // adds no entries instead of recursing forever.
        if (object == null || !visiting.add(object)) {
            return;
        }
        List<Field> fields = new ArrayList<>();
        // Subclass fields come first. A field name that also exists in a superclass maps to the
        // same key, and the superclass value, written later, replaces it.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            fields.addAll(Arrays.asList(type.getDeclaredFields()));
        }
        for (Field field : fields) {
            if (field.isSynthetic()) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Needed to read private fields; without it field.get throws IllegalAccessException.
            field.setAccessible(true);
            Object value = field.get(object);
            String key = prefix == null ? field.getName() : prefix + "." + field.getName();
            if (isValue(value)) {
                values.put(key, value);
            } else {
                // Arrays have no declared fields, so an array value adds no entries at all.
                putValues(value, values, key, visiting);
            }
        }
        // Popping the object lets a later sibling field that holds the same instance be flattened
        // again.
        visiting.remove(object);
    }

    private static boolean isValue(Object value) {
        return value == null || value instanceof Enum || VALUE_CLASSES.contains(value.getClass());
    }
}
