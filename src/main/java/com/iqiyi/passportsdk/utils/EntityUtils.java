/*
 * Copies values between a map and an object's own declared fields by reflection, matching map keys
 * to field names; superclass fields are not visited.
 */
package com.iqiyi.passportsdk.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class EntityUtils {

    public static <T> T mapToEntity(Map<String, Object> map, Class<T> clazz) {
        T t = null;
        try {
            // Needs an accessible no-argument constructor; without one the result is null. A value
            // is set only if it is non-null and its class fits the field type or boxes a primitive
            // field type, so a Long for an int field is skipped.
            t = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (map.containsKey(field.getName())) {
                    boolean acc = field.isAccessible();
                    field.setAccessible(true);
                    Object value = map.get(field.getName());
                    if (value != null && (field.getType().isAssignableFrom(value.getClass()) || isBoxOf(field.getType(), value))) {
                        field.set(t, value);
                    }
                    field.setAccessible(acc);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }

    private static boolean isBoxOf(Class<?> type, Object value) {
        if (!type.isPrimitive()) {
            return false;
        }
        try {
            // Wrapper classes expose a static TYPE field, such as Integer.TYPE being int.class.
            // Other classes lack it, so the lookup throws and gives false.
            return value.getClass().getField("TYPE").get(null) == type;
        } catch (Exception e) {
            return false;
        }
    }

    public interface IEntityMap {
        Map<String, String> toMap();
    }

    public static Map<String, String> entityToMap(Object object) {
        Map<String, String> map = new HashMap<>();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                boolean acc = field.isAccessible();
                field.setAccessible(true);
                // Only non-empty String values are kept; a field of another type fails the cast
                // and is skipped.
                String value = (String) field.get(object);
                if (!TextUtils.isEmpty(value)) {
                    map.put(field.getName(), value);
                }
                field.setAccessible(acc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
